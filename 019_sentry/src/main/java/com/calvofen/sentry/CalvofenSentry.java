/*
 * Wraps the Sentry client: constructing an instance with a Context initializes Sentry, and
 * onException reports throwables to it. The static override flag is read during that
 * initialization, so enableOverride must be called before the constructor to affect it. Failures
 * in both init and capture are logged rather than thrown.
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
     * Shared by every instance; false restores the default uncaught-exception handler that existed
     * before Sentry.init.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean state) {
        enableOverride = state;
    }

    private CalvofenSentry() {
        //block instantiation without context
    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    public void onException(@NonNull Throwable throwable) {
        try {
            // Exceptions from capture are logged here instead of reaching the caller.
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    //region init
    private void internalInit(@NonNull Context context) {
        try {
            // Saved before Sentry.init, which may install its own default handler, so it can be
            // put back below.
            Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
            String dsn = "https://YOUR_SENTRY_KEY@sentry.io/YOUR_PROJECT_ID";
            Sentry.init(dsn, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            //restore the handler set before the Sentry initialization unless overriding is enabled
            if (!enableOverride)
                Thread.setDefaultUncaughtExceptionHandler(currentHandler);

            // The tag is added only when init left a stored client.
            if (null != Sentry.getStoredClient()) {
                Sentry.getStoredClient().addTag("sdk", "2.0.30");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
    //endregion
}
