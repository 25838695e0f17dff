/*
 * Wraps Sentry error reporting. The public constructor initializes the Sentry client, and
 * onException reports a throwable through it, attaching a one-time list of media codec
 * descriptions as extras. A static flag, read during construction, decides whether the
 * uncaught-exception handler installed by initialization is kept or the previous one is restored.
 */
package com.calvofen.sentry;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;

import java.util.ArrayList;

import org.webrtc.MediaCodecVideoHelperFactory;

public class CalvofenSentry {

    private static final String TAG = CalvofenSentry.class.getSimpleName();
    private ArrayList<MediaCodecInfo> codecs;

    /**
     * Read only inside internalInit, so it must be set before an instance is constructed to take
     * effect; false restores the prior handler.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean enableOverride) {
        CalvofenSentry.enableOverride = enableOverride;
    }

    private CalvofenSentry() {
    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo input) {
        // Produces text such as "name encoder? true" for one codec extra.
        return input.getName() + " encoder? " + input.isEncoder();
    }

    public void onException(@NonNull Throwable e) {
        int index = 0;

        try {
            SentryClient client = Sentry.getStoredClient();

            if (null != client) {
                // Codecs are fetched and attached only on the first call per instance that finds a
                // stored client; later calls skip this, since the field is no longer null.
                if (codecs == null) {
                    codecs = MediaCodecVideoHelperFactory.getCodecs();

                    for (MediaCodecInfo cod : codecs) {
                        // Keys run codec.0, codec.1 and so on, in list order.
                        client.addExtra("codec." + index, toString(cod));
                        index++;
                    }
                }
            }
        } catch (Exception e2) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e2.printStackTrace();
        }

        // Kept in its own try so that a failure while dumping codecs still lets the exception be
        // captured.
        try {
            Sentry.capture(e);
        } catch (Exception e2) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e2.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Taken before init, because init may install its own default handler.
            Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

            Sentry.init("https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID", new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // put back the handler that was installed before Sentry.init
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(oldHandler);
            }

            // With no stored client the tag is skipped; failures anywhere in this method are only
            // logged.
            SentryClient sentry = Sentry.getStoredClient();
            if (null != sentry) {
                sentry.addTag("sdk", "2.0.69.14");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
