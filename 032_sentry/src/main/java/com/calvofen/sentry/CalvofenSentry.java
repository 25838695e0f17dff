/*
 * Wraps Sentry error reporting: building an instance with a Context initializes the Sentry client,
 * and onException sends a throwable to it. A static flag decides whether the uncaught-exception
 * handler installed by Sentry.init is kept or the earlier one is restored, so it must be set
 * before construction. Errors during init or capture are logged and swallowed.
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
     * Read only inside internalInit, so setting it after an instance is built does not change that
     * instance's setup.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean active) {
        enableOverride = active;
    }

    private CalvofenSentry() {

    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    public void onException(@NonNull Throwable e) {
        // Capture failures are logged here instead of propagating, so reporting an error cannot
        // throw into the caller.
        try {
            Sentry.capture(e);
        } catch (Exception x) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            x.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // keep the current handler so it can be restored after Sentry installs its own
            Thread.UncaughtExceptionHandler default_handler = Thread.getDefaultUncaughtExceptionHandler();
            String sentryDsn = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            // When the override is off, the handler saved before Sentry.init is put back, so
            // uncaught crashes keep going to the app's previous handler.
            if(!enableOverride)
                Thread.setDefaultUncaughtExceptionHandler(default_handler);

            // The tag is added only if a client is stored.
            if(null != Sentry.getStoredClient())
                Sentry.getStoredClient().addTag("sdk", "2.0.26");
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
