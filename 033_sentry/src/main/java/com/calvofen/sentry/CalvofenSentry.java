/*
 * Sets up Sentry error reporting for an Android app and forwards caught throwables to it.
 * Constructing an instance initializes Sentry and, unless enableOverride(true) was called
 * beforehand, puts back the uncaught exception handler that existed before init. onException
 * attaches the device's codec list as extras on its first call with a stored client, then sends
 * the throwable.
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
     * Static and read only during construction, so it must be set before the constructor runs to
     * have effect.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean override) {
        CalvofenSentry.enableOverride = override;
    }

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

    private ArrayList<MediaCodecInfo> codecs;

    public void onException(@NonNull Throwable throwable) {
        try {
            SentryClient client = Sentry.getStoredClient();
            // codecs stays null until a client exists, so the list is gathered once per instance;
            // if getCodecs throws, codecs stays null and a later call tries again.
            if (null != client && null == codecs) {
                //init
                codecs = MediaCodecVideoHelperFactory.getCodecs();

                int position = 0;
                for (MediaCodecInfo info : codecs) {
                    // Extras are keyed by list position, so the first two codecs become codec.0
                    // and codec.1.
                    client.addExtra("codec." + (position++), toString(info));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }
        // A separate try, so a failure while collecting codecs still lets the throwable be
        // captured.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Read before Sentry.init, which may replace the default handler.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            String sentryDsn = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            if (!enableOverride) {
                // Reinstates the earlier handler, which may be null if none was set.
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }

            SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                client.addTag("sdk", "2.0.49.9");
            }

        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
