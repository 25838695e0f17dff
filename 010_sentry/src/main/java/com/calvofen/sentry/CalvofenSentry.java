/*
 * Sets up Sentry error reporting for an Android app: building an instance initializes the Sentry
 * client, and onException then sends throwables to it. Set the static override flag before
 * construction, because initialization reads it once to decide whether Sentry's uncaught-exception
 * handler stays installed or the earlier default is restored. Failures during setup and capture
 * are logged and swallowed.
 */
package com.calvofen.sentry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class CalvofenSentry {
    private static final String TAG = CalvofenSentry.class.getSimpleName();

    /**
     * Read only during construction, so changing it later does not affect instances already built.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean enable) {
        enableOverride = enable;
    }

    private CalvofenSentry() {
    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    public void onException(@NonNull Throwable e) {
        // Exceptions raised while capturing are logged here instead of propagating to the caller.
        try {
            Sentry.capture(e);
        } catch (Exception exception) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            exception.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Saved before Sentry.init, which may replace the default handler, so the earlier
            // handler can be restored.
            Thread.UncaughtExceptionHandler base = Thread.getDefaultUncaughtExceptionHandler();
            String address = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
            Sentry.init(address, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());

            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            if (!enableOverride) {
                //restore the one the user may have set/or without use of Sentry handler
                Thread.setDefaultUncaughtExceptionHandler(base);
            }

            if (null != Sentry.getStoredClient())
                Sentry.getStoredClient().addTag("sdk", "2.0.29");
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
