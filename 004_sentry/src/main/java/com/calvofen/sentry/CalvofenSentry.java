/*
 * Sets up Sentry error reporting and forwards caught throwables to it. The public constructor
 * initializes the static Sentry client with an Android client factory, and onException then sends
 * throwables through that client. Exceptions raised by Sentry in either step are logged and
 * swallowed rather than thrown to the caller.
 */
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

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    /**
     * Relies on the static client set up by Sentry.init in the constructor, so it only reports
     * after an instance has been built.
     */
    public void onException(@NonNull final Throwable throwable) {
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull final Context context) {
        try {
            // Saved before Sentry.init, which installs its own default uncaught exception handler.
            // Restoring it afterwards keeps app crashes going to the handler that was there
            // before.
            final Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

            String sentryDsn = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";

            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());

            // put back the uncaught exception handler that was installed before Sentry.init
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

            // The stored client can be null if init did not create one, so the null check prevents
            // a NullPointerException when adding the tag.
            if (null != Sentry.getStoredClient()) {
                Sentry.getStoredClient().addTag("sdk", "2.0.19");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
