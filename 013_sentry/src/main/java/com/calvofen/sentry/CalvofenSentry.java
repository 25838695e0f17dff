/*
 * Reports exceptions to Sentry as an ExceptionListener. The public constructor initializes Sentry
 * with the Android client factory, and onException then passes each throwable to Sentry.capture.
 * Failures in either step are logged and their stack traces printed rather than thrown.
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
        //nothing to do
    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        // Runs on construction so Sentry is set up before any onException call.
        internalInit(context);
    }

    public void onException(@NonNull Throwable throwable) {
        // Catching here keeps a reporting failure from propagating into the caller.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            String sentryDsn = "https://PUBLIC_KEY_PLACEHOLDER@sentry.io/PROJECT_ID_PLACEHOLDER";
            Sentry.init(sentryDsn, new
                    AndroidSentryClientFactory(context));
        } catch (Exception e) {
            // Only logged, so the constructor still returns normally after a failed init.
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
