/*
 * Sets up the Sentry client on construction and forwards exceptions to it. Construction
 * initializes Sentry and then, unless the static override flag was set beforehand, reinstates the
 * default uncaught-exception handler that was in place before init. onException attaches the
 * device's media codec list to the stored client once, as extras, and then captures the throwable.
 * Failures in either step are logged and swallowed.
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

    /**
     * Read only inside internalInit, so it must be set before the constructor runs to have any
     * effect.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean enable) {
        CalvofenSentry.enableOverride = enable;
    }

    /**
     * Stays null until codec extras have been attached, and later exceptions then skip the codec
     * lookup.
     */
    private ArrayList<MediaCodecInfo> codecs;

    private CalvofenSentry() {
    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo info) {
        return info.getName() + " encoder? " + info.isEncoder();
    }

    public void onException(@NonNull Throwable throwable) {

        try {
            //try to recover the local codec information if not already set by this sessions...
            SentryClient client = Sentry.getStoredClient();
            if (null != client && codecs == null) {
                // Assigned before the loop, so if the loop fails partway the extras already added
                // stay and no later call retries. If getCodecs itself throws, codecs stays null
                // and the next call tries again.
                codecs = MediaCodecVideoHelperFactory.getCodecs();
                int i = 0;
                for (MediaCodecInfo info : codecs) {
                    // Keys are numbered from zero, so three codecs give codec.0, codec.1 and
                    // codec.2.
                    client.addExtra("codec." + (i++), toString(info));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // A separate try, so a failure while collecting codecs never prevents the capture.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Captured before Sentry.init so it can be put back afterward.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            String sentryDsn = "https://YOUR_SENTRY_KEY@sentry.io/YOUR_PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));


            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // restore the previous handler unless Sentry is allowed to replace it
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }

            SentryClient client = Sentry.getStoredClient();
            if (null != client)
                client.addTag("sdk", "2.0.66");
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
