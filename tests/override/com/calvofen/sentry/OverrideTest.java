/*
 * Checks the static enableOverride switch. With it on, constructing CalvofenSentry leaves Sentry's
 * uncaught exception handler as the process default. With it off, the handler set beforehand stays
 * in place. Both the switch and the default handler are process-wide, so @After turns the switch
 * off and puts back the handler captured when the test instance was made.
 */
package com.calvofen.sentry;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.sentry.SentryUncaughtExceptionHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverrideTest {

    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void putBackTheDefaults() {
        CalvofenSentry.enableOverride(false);
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void overrideKeepsSentrysHandlerUntilItIsTurnedOff() {
        Thread.UncaughtExceptionHandler own = (thread, throwable) -> { };
        Thread.setDefaultUncaughtExceptionHandler(own);
        CalvofenSentry.enableOverride(true);

        new CalvofenSentry(RuntimeEnvironment.getApplication());

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof SentryUncaughtExceptionHandler);

        Thread.setDefaultUncaughtExceptionHandler(own);
        // The handler is set again and the switch turned off before the second construction, so
        // the result shows only what the off state does.
        CalvofenSentry.enableOverride(false);

        new CalvofenSentry(RuntimeEnvironment.getApplication());

        assertSame(own, Thread.getDefaultUncaughtExceptionHandler());
    }
}
