package org.ixvevel.log;

/**
 * Writes the library's log messages to System.err, as its other reports do.
 */
public class LogManager {

	/**
	 * Writes the message as one line to System.err.
	 *
	 * @param message Text to log.
	 */
	public static void log(String message) {
		// println adds the line separator itself, so messages need none of their own.
		System.err.println(message);
	}
}
