/*
 * Checks that a reported event carries an sdk tag made of dotted numbers. The regex needs at least
 * one dot, so "1.2" or "10.0.3" pass and "7" fails.
 */
package com.calvofen.sentry;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagTest {

    @Test
    public void eventsCarryThePartsVersionAsSdkTag() {
        CalvofenSentry calvofenSentry = new CalvofenSentry(RuntimeEnvironment.getApplication());
        SentEvents events = SentEvents.watch();

        calvofenSentry.onException(new IllegalStateException("tagged"));

        String sdk = events.get(0).getTags().get("sdk");
        // String.valueOf turns a missing tag into "null" in the failure message instead of
        // throwing.
        assertTrue(String.valueOf(sdk), sdk != null && sdk.matches("\\d+(\\.\\d+)+"));
    }
}
