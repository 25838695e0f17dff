/*
 * Collects the events the stored Sentry client builds. watch registers a fresh list on the client
 * stored at that moment, and shouldSend records each event but returns false, so nothing is sent.
 */
package com.calvofen.sentry;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.helper.ShouldSendEventCallback;

import java.util.ArrayList;

/**
 * The events that the stored Sentry client builds, kept here instead of being sent.
 */
class SentEvents extends ArrayList<Event> implements ShouldSendEventCallback {

    static SentEvents watch() {
        SentEvents events = new SentEvents();
        Sentry.getStoredClient().addShouldSendEventCallback(events);
        return events;
    }

    @Override
    public boolean shouldSend(Event event) {
        add(event);
        return false;
    }
}
