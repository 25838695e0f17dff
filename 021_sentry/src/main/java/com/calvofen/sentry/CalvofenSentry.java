/*
 * Wraps the Sentry client for Android. Constructing an instance initializes Sentry with an Android
 * client factory, and onException forwards throwables to it. A static flag is read only during
 * construction. It decides whether the default uncaught-exception handler left by Sentry.init is
 * kept or the earlier one is restored, so enableOverride must be called before the constructor to
 * have any effect. Failures in both paths are logged and swallowed rather than propagated.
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
     * Shared by every instance; false means the handler present before init is put back.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean state) {
        enableOverride = state;
    }

    private CalvofenSentry() {}

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    public void onException(@NonNull Throwable throwable) {
        // Capture errors are caught so reporting an exception never throws into the caller.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

     /* Private */

    private void internalInit(@NonNull Context context) {
        try {
            // Read before Sentry.init so it can be reinstated afterwards.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

            String dsn = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";

            Sentry.init(dsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            // Sentry.init installs its own handler; restore the previous one unless overriding is enabled
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(previous);
            }

            // The tag is added only when a stored client exists; otherwise this step is skipped.
            if (null != Sentry.getStoredClient()) {
                Sentry.getStoredClient().addTag("sdk", "2.0.24");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
