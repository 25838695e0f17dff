/*
 * Wraps Sentry crash reporting: the public constructor initializes the static Sentry client from a
 * Context, tags it, and restores the previous default uncaught-exception handler unless
 * enableOverride(true) was called first. onException reports a throwable through that same static
 * client.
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
     * Static and read only during construction, so it must be set before creating a CalvofenSentry
     * to take effect.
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

    public void onException(@NonNull Throwable exception) {
        // Capture failures are logged, not rethrown, so reporting never throws into the caller.
        try {
            Sentry.capture(exception);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Saved before Sentry.init, since init may install its own default handler, so the
            // check below can put this one back.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            String sentryDsn = "https://PUBLIC_KEY@sentry.io/PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            // restore the previous handler unless Sentry is allowed to replace it
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }

            // Tagging happens only if init left a stored client.
            if (null != Sentry.getStoredClient()) {
                Sentry.getStoredClient().addTag("sdk", "2.0.27.4");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
