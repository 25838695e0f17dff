/*
 * Wraps the Sentry Android client: constructing an instance initialises Sentry with an Android
 * client factory, and onException forwards throwables for capture. A static flag decides whether
 * Sentry's replacement of the default uncaught-exception handler is kept or the previous handler
 * is restored. Failures during init or capture are logged and swallowed.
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
     * Read only inside internalInit, so it must be set before the constructor runs to take effect.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean override) {
        enableOverride = override;
    }

    private CalvofenSentry() {}

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    /**
     * Exceptions thrown while capturing are logged rather than rethrown to the caller.
     */
    public void onException(@NonNull Throwable exception) {
        try {
            Sentry.capture(exception);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // keep the handler in place before Sentry installs its own
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            String dsn = "https://PUBLIC_KEY_PLACEHOLDER@sentry.io/PROJECT_ID_PLACEHOLDER";
            Sentry.init(dsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            // With the flag false, the handler saved before Sentry.init is reinstated, undoing any
            // handler Sentry installed.
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }

            // Tags only when init left a stored client.
            if (null != Sentry.getStoredClient()) {
                Sentry.getStoredClient().addTag("sdk", "2.0.28");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
