package com.calvofen.sentry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class CalvofenSentry {

    private final static String TAG = CalvofenSentry.class.getSimpleName();

    private CalvofenSentry() {
    }

    /**
     * Create and initialize the Sentry reporting
     * @param context
     */
    public CalvofenSentry(@NonNull Context context) {
        this();

        internalInit(context);
    }

    /**
     * Delivers the exception using the Sentry SDK
     * @param throwable
     */
    public void onException(@NonNull Throwable throwable) {
        // Capture failures are logged and swallowed, so reporting never throws into the caller.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    /**
     * Initialize the CalvofenSentry
     * @param context
     */
    private void internalInit(@NonNull Context context) {
        // Any init failure is only logged, so the constructor still returns normally.
        try {
            // This sets the dsn
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            String dsn = "https://PUBLIC_KEY@sentry.io/PROJECT_ID";

            Sentry.init(dsn, new AndroidSentryClientFactory(context));

            // Logs the handler installed during init, just before the earlier one replaces it.
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            // restore the handler that was installed before Sentry's init
            Thread.setDefaultUncaughtExceptionHandler(handler);

            // The stored client may be null if init produced none, and tagging is then skipped.
            if (null != Sentry.getStoredClient()) {
                // Adds tags to all events created.
                Sentry.getStoredClient().addTag("sdk", "2.0.18");
            }

        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
