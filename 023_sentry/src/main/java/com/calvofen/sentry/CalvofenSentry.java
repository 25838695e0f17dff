/*
 * Reports exceptions to Sentry from an Android app. The public constructor initializes Sentry with
 * an Android client factory and, unless enableOverride(true) was called earlier, puts back the
 * default uncaught-exception handler that existed before init. onException attaches the device's
 * codec list as extras once per instance, then captures the throwable. Failures in either step are
 * logged and swallowed.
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

    private final static String TAG = CalvofenSentry.class.getSimpleName();

    /**
     * Stays null until an onException call finds a stored client, so the codec extras are added at
     * most once per instance.
     */
    private ArrayList<MediaCodecInfo> codecs;
    /**
     * Static and read only inside internalInit, so it must be set before an instance is
     * constructed to have any effect.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean enable)
    {
        enableOverride = enable;
    }

    private CalvofenSentry() {
    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo codec) {
        return codec.getName() + " encoder? " + codec.isEncoder();
    }

    public void onException(@NonNull Throwable exception) {
        try {
            final SentryClient client = Sentry.getStoredClient();

            // If getCodecs throws, codecs stays null and the next call retries.
            if (null != client && null == codecs) {
                //get available codecs on the device
                codecs = MediaCodecVideoHelperFactory.getCodecs();
                int i = 0;
                // Extras are keyed by list position, e.g. three codecs give codec.0, codec.1 and
                // codec.2.
                for (MediaCodecInfo codec : codecs)
                    client.addExtra("codec." + (i++), toString(codec));
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // A separate try block so capture still runs when codec collection failed.
        try {
            Sentry.capture(exception);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Captured before Sentry.init so it can be put back afterwards.
            final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();

            String sentryDsn = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());

            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // restore the previous handler unless overriding was explicitly enabled
            if (!enableOverride)
                Thread.setDefaultUncaughtExceptionHandler(current);

            final SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                // Skipped when init left no stored client.
                client.addTag("sdk", "2.0.49.18");
            }

        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
