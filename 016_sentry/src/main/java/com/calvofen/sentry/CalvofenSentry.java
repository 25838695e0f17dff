/*
 * Sets up Sentry error reporting for an Android app: building an instance with a Context
 * initializes the client, and onException sends a throwable for capture. Initialization saves the
 * default uncaught-exception handler before Sentry.init and, unless enableOverride(true) was
 * called earlier, puts it back afterwards. Failures in setup or capture are logged and swallowed.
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
     * Read only inside the constructor, so it must be set before a CalvofenSentry is created to have
     * any effect.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean override) {
        enableOverride = override;
    }

    private CalvofenSentry() {
        //prevent empty instanciation
    }

    public CalvofenSentry(@NonNull Context context) {
        this();

        internalInit(context);
    }

    /**
     * Only Exceptions from capture are caught and logged, so callers can report from catch blocks
     * without a new throw; Errors still propagate.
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
            // Saved before Sentry.init so the handler that was in place beforehand can be
            // reinstated below.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            String sentryDsn = "https://YOUR_SENTRY_KEY@sentry.io/YOUR_PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            // With the default false, the saved handler replaces any handler set during init; with
            // true, init's handler stays.
            if (!enableOverride)
                Thread.setDefaultUncaughtExceptionHandler(handler);

            // Tagging is skipped when no client is stored.
            if (null != Sentry.getStoredClient()) {
                //add the SDK version as a tag
                Sentry.getStoredClient().addTag("sdk", "2.0.26.1");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
