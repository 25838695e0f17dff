/*
 * Forwards exceptions reported through ExceptionListener to Sentry. The public constructor sets up
 * the static Sentry client from the given context, then each onException captures the throwable;
 * errors in either step are logged, not rethrown.
 */
package com.calvofen.sentry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import com.calvofen.sdk.exceptions.ExceptionListener;

public class CalvofenSentry implements ExceptionListener {
    private static final String TAG = CalvofenSentry.class.getSimpleName();


    private CalvofenSentry() {
        //nothing here
    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    @Override
    public void onException(@NonNull Throwable throwable) {
        try {
            // Uses the static client set by Sentry.init in the constructor, so capture depends on
            // that setup.
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            String sentryDsn = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
            // Static setup shared process-wide by later Sentry.capture calls.
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }

}
