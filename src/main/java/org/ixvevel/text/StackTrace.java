package org.ixvevel.text;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Utility class to turn stack trace into a string.
 */
public class StackTrace
{
    /**
     * Returns the contents of the stack trace of the throwable object as
     * string.
     *
     * @param throwable Throwable object.
     * @return Stack trace as string.
     */

    public static final String getStackTrace (
        final Throwable throwable
    )
    {
        StringWriter stringWriter;
        StringBuffer stringBuffer;
        PrintWriter printWriter;
        String result;

        stringWriter = new StringWriter();
        // The buffer is the writer's own live buffer, so reading it after the flush sees
        // everything printed.
        stringBuffer = stringWriter.getBuffer();
        // Autoflush is off, so the explicit flush below is needed before reading the buffer.
        printWriter = new PrintWriter (stringWriter, false);

        // A null throwable throws NullPointerException here.
        throwable.printStackTrace (printWriter);
        printWriter.flush();

        result = stringBuffer.toString();

        return result;
    }
}
