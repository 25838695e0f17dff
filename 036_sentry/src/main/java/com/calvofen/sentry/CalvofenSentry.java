/*
 * Wraps the Sentry SDK for an Android app. Constructing an instance initializes the global Sentry
 * client and tags it, and onException forwards throwables to that client. The static
 * enableOverride flag decides whether the default uncaught-exception handler that existed before
 * init is put back. Failures in init or capture are logged, not rethrown.
 */
package com.calvofen.sentry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class CalvofenSentry {
    private final static String TAG = CalvofenSentry.class.getSimpleName();
    /**
     * Read only during construction, so set it before creating a CalvofenSentry; later changes do
     * not affect an existing instance.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean enableOverride) {
        CalvofenSentry.enableOverride = enableOverride;
    }

    private CalvofenSentry() {
        //no state
    }

    public CalvofenSentry(@NonNull Context context) {
        // Runs the no-state constructor, then initialization, so every public construction
        // initializes Sentry.
        this();
        internalInit(context);
    }

    /**
     * Goes through the static Sentry API, so it uses whichever client was last initialized.
     */
    public void onException(@NonNull Throwable throwable) {
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();

        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Saved before Sentry.init so it can be restored afterwards.
            Thread.UncaughtExceptionHandler defHandler = Thread.getDefaultUncaughtExceptionHandler();
            String dsn = "https://PUBLIC_KEY@sentry.io/PROJECT_ID";
            Sentry.init(dsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            //Sentry.init replaces the default uncaught handler; restore the previous one unless override is enabled
            if (!enableOverride)
                Thread.setDefaultUncaughtExceptionHandler(defHandler);

            // Guards against init leaving no stored client.
            if (null != Sentry.getStoredClient()) {
                Sentry.getStoredClient().addTag("sdk", "2.0.27");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
