/*
 * Sends throwables passed to onException to Sentry, after the constructor has initialized the
 * Sentry client with an Android client factory. Errors raised by either step are logged and not
 * rethrown. Setup puts back the default uncaught-exception handler that was in place before
 * Sentry.init, replacing any handler Sentry set.
 */
package com.calvofen.sentry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.sdk.exceptions.ExceptionListener;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class CalvofenSentry implements ExceptionListener {

    private static final String TAG = CalvofenSentry.class.getSimpleName();

    private CalvofenSentry() {
        // to disable an empty default constructor
    }

    /**
     * Sentry is set up through static calls, so every new instance initializes the shared client
     * again.
     */
    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    public void onException(@NonNull Throwable throwable) {
        try {
            // Exceptions thrown while capturing are caught and only logged, so the caller never
            // sees them.
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // keep the current default handler so it can be restored after Sentry's init
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            String sentryDsn = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            // If Sentry.init throws, this restore is skipped.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
