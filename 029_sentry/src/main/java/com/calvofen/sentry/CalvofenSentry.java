/*
 * Reports exceptions to Sentry. The public constructor initializes the Sentry client with an
 * Android client factory, and onException then hands each throwable to Sentry.capture, so a client
 * exists before any capture through an instance. Each step catches its own Exception and logs it
 * instead of passing it to the caller.
 */
package com.calvofen.sentry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import com.calvofen.sdk.exceptions.ExceptionListener;

public class CalvofenSentry implements ExceptionListener {

    private static final String TAG = CalvofenSentry.class.getSimpleName();

    private CalvofenSentry() {

    }

    public CalvofenSentry(@NonNull Context context) {
        this();

        // Initializing here ties setup to construction, so no separate init call is needed before
        // onException.
        internalInit(context);
    }

    /**
     * Captures an exception.
     *
     * @param throwable the exception to report
     */
    @Override
    public void onException(@NonNull Throwable throwable) {
        try {
            // Failures here are caught so that reporting an exception cannot itself throw back
            // into the code that reported it.
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            String sentryDsn = "https://PUBLIC_KEY@sentry.io/PROJECT_ID";

            // Sentry.init sets the library's static client, so constructing another instance
            // initializes it again.
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }

}
