/*
 * Uses CalvofenSentry only through the ExceptionListener type, so the SDK's own way of handing
 * over exceptions is enough to produce exactly one reported event, checked by
 * ReportTest.assertReports.
 */
package com.calvofen.sentry;

import static org.junit.Assert.assertEquals;

import com.calvofen.sdk.exceptions.ExceptionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListenerTest {

    @Test
    public void takesTheSdksExceptionsAsItsExceptionListener() {
        ExceptionListener listener = new CalvofenSentry(RuntimeEnvironment.getApplication());
        // Watching starts after construction because the watcher is added to whatever client is
        // stored at this moment.
        SentEvents events = SentEvents.watch();

        listener.onException(new IllegalStateException("from the sdk"));

        assertEquals(1, events.size());
        ReportTest.assertReports("from the sdk", events.get(0));
    }
}
