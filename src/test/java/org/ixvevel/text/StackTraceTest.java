/*
 * Checks that StackTrace.getStackTrace turns a caught exception into text holding its class, its
 * message and the method that threw it.
 */
package org.ixvevel.text;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StackTraceTest {

    private static void pThrowingMethod() {
        throw new IllegalArgumentException("bad value");
    }

    @Test
    public void textHoldsClassMessageAndThrowingMethod() {
        String text = null;
        try {
            pThrowingMethod();
        } catch (IllegalArgumentException e) {
            // If nothing were thrown, text would stay null and the check below would fail with a
            // NullPointerException.
            text = StackTrace.getStackTrace(e);
        }

        assertTrue(text, text.contains("java.lang.IllegalArgumentException: bad value"));
        assertTrue(text, text.contains("StackTraceTest.pThrowingMethod"));
    }
}
