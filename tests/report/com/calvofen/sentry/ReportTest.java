/*
 * Checks how CalvofenSentry reports an exception through the Sentry client its constructor sets
 * up, and holds the check on a reported event that other tests share. One test reads the built
 * event through SentEvents. The other makes the client's send callback throw and requires
 * onException to return normally.
 */
package com.calvofen.sentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.interfaces.ExceptionInterface;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void reportsTheExceptionToTheClientSetUpOnConstruction() {
        CalvofenSentry calvofenSentry = new CalvofenSentry(RuntimeEnvironment.getApplication());
        SentEvents events = SentEvents.watch();

        calvofenSentry.onException(new IllegalStateException("reported"));

        assertEquals(1, events.size());
        assertReports("reported", events.get(0));
    }

    @Test
    public void aFailingCaptureDoesNotReachTheCaller() {
        CalvofenSentry calvofenSentry = new CalvofenSentry(RuntimeEnvironment.getApplication());
        AtomicInteger calls = new AtomicInteger();
        // The callback throws on every event, so a capture that let the exception through would
        // fail the test before the count is read.
        Sentry.getStoredClient().addShouldSendEventCallback(event -> {
            calls.incrementAndGet();
            throw new IllegalStateException("capture failed");
        });

        calvofenSentry.onException(new IllegalArgumentException("reported"));

        // One call shows the capture did reach the client, so the test cannot pass just because
        // nothing was reported.
        assertEquals(1, calls.get());
    }

    /**
     * The event carries the given exception and the Android contexts that only the client made
     * by AndroidSentryClientFactory adds.
     */
    static void assertReports(String message, Event event) {
        ExceptionInterface exception = (ExceptionInterface) event.getSentryInterfaces()
                .get(ExceptionInterface.EXCEPTION_INTERFACE);
        // If the event has no exception interface, the cast gives null and this line throws.
        assertEquals(message, exception.getExceptions().getFirst().getExceptionMessage());
        // The failure message prints the contexts that were found, so a missing app, device or os
        // key shows what was there instead.
        assertTrue(event.getContexts().toString(), event.getContexts().keySet().containsAll(
                Arrays.asList("app", "device", "os")));
    }
}
