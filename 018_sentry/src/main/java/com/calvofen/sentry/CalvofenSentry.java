/*
 * Sends exceptions to Sentry: the constructor sets up the Sentry client with a fixed DSN and an
 * Android client factory, and onException then captures each throwable it receives.
 */
package com.calvofen.sentry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.sdk.exceptions.ExceptionListener;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class CalvofenSentry implements ExceptionListener {

    private final static String TAG = CalvofenSentry.class.getSimpleName();

    private CalvofenSentry() {

    }

    /**
     * Sentry is set up here, before this instance can be handed any throwable.
     */
    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    @Override
    public void onException(@NonNull Throwable throwable) {
        // An Exception thrown while capturing is logged here rather than passed back to the
        // caller.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            String sentryDsn = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
            // A failed init is logged and not rethrown, so the object is still built.
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }

}
