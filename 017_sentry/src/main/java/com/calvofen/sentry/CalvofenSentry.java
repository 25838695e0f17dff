/*
 * Wraps Sentry error reporting for Android. Constructing an instance initialises the Sentry client
 * with the app context, and onException sends a throwable to that client. A static flag must be
 * set before construction: it decides whether the uncaught-exception handler Sentry installs stays
 * in place. Failures during init or capture are logged, not rethrown.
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
     * Read only inside internalInit, so a change affects only instances constructed afterwards;
     * false means the earlier default handler wins.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean enableOverride) {
        CalvofenSentry.enableOverride = enableOverride;
    }

    // hides the default  constructor
    private CalvofenSentry() {
    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    public void onException(@NonNull Throwable exception) {
        // Any exception from capture is logged and swallowed, so reporting never propagates to the
        // caller.
        try {
            Sentry.capture(exception);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Captured before Sentry.init because init may replace the default handler, and this
            // saved one is what gets put back.
            Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            String sentryDsn = "https://YOUR_PUBLIC_KEY@sentry.io/YOUR_PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            // restores the handler installed before Sentry unless overriding is enabled
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            }
            // Guards against init having stored no client; the sdk tag is added only when one
            // exists.
            if (null != Sentry.getStoredClient()) {
                Sentry.getStoredClient().addTag("sdk", "2.0.25");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
