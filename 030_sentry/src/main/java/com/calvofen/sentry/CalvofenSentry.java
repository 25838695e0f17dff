/*
 * Wraps Sentry error reporting for an Android app. Constructing an instance initialises the Sentry
 * client with the app context, and onException then forwards throwables to that client. A static
 * flag, set beforehand through enableOverride, decides whether Sentry's uncaught-exception handler
 * stays installed or the handler that was there before is put back. Failures during setup or
 * capture are logged and not rethrown.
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
     * The flag is static, so it applies to every instance constructed afterwards in the process.
     */
    public static void enableOverride(boolean override) {
        enableOverride = override;
    }

    /**
     * Read only while a CalvofenSentry is constructed, so set it before creating one; later changes
     * have no effect.
     */
    private static boolean enableOverride = false;

    @SuppressWarnings("unused")
    private CalvofenSentry() {

    }

    /**
     * Each construction calls Sentry.init again.
     */
    public CalvofenSentry(@NonNull Context context) {
        this();

        internalInit(context);
    }

    public void onException(@NonNull Throwable throwable) {
        // Exceptions thrown by capture are logged here rather than passed to the caller.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // keep the current handler so it can be restored after Sentry installs its own
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            String sentryDsn = "https://SENTRY_PUBLIC_KEY_PLACEHOLDER@sentry.io/SENTRY_PROJECT_ID_PLACEHOLDER";

            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // Unless overriding is enabled, the saved handler replaces whatever Sentry.init
            // installed, so uncaught exceptions go to the previous handler instead of Sentry.
            if (!enableOverride)
                Thread.setDefaultUncaughtExceptionHandler(handler);

            // The stored client is checked for null before the sdk tag is added.
            if (null != Sentry.getStoredClient())
                Sentry.getStoredClient().addTag("sdk", "2.0.22");

        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
