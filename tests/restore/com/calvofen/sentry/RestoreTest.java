/*
 * Checks that constructing CalvofenSentry with the override switch at its default leaves in place
 * the default uncaught exception handler that was set beforehand. The field captures the handler
 * in place when the test instance is made, and @After restores it so the test's own handler
 * doesn't reach other tests.
 */
package com.calvofen.sentry;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void putBackTheTestsHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void putsBackTheHandlerInPlaceBeforeConstruction() {
        Thread.UncaughtExceptionHandler own = (thread, throwable) -> { };
        Thread.setDefaultUncaughtExceptionHandler(own);

        new CalvofenSentry(RuntimeEnvironment.getApplication());

        assertSame(own, Thread.getDefaultUncaughtExceptionHandler());
    }
}
