/*
 * Wraps the Sentry client so that each instance sets it up from a context and later reports caught
 * throwables. The constructor runs internalInit, which calls Sentry.init and then puts back the
 * default uncaught-exception handler that was there before, unless the static enableOverride flag
 * was set first. onException attaches the device's media codec list as extras on the stored
 * client, then captures the throwable. Failures in either step are logged and swallowed.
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

/**
 * This is the proper way to use the sentry implementation.
 * <p>
 * In order to use it, just create an instance of this class with a valid context
 */
public class CalvofenSentry {
    private static final String TAG = CalvofenSentry.class.getSimpleName();

    private ArrayList<MediaCodecInfo> codecs;
    /**
     * Static and shared by all instances; it is read only inside internalInit, so it must be set
     * before the constructor runs to have any effect.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean override) {
        enableOverride = override;
    }

    private CalvofenSentry() {
        //keep it private
    }

    public CalvofenSentry(@NonNull Context context) {
        this();

        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo codec) {
        return codec.getName() + " encoder? " + codec.isEncoder();
    }

    /**
     * Use this if you catch an exception
     *
     * @param throwable a {@link Throwable}
     */
    public void onException(@NonNull Throwable throwable) {
        try {
            SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                // Codec extras are added once per instance; if getCodecs throws, codecs stays null
                // and the next call tries again.
                if (null == codecs) {
                    codecs = MediaCodecVideoHelperFactory.getCodecs();

                    // Extra keys run from codec.0 upward, so three codecs give codec.0, codec.1
                    // and codec.2.
                    int i = 0;
                    for (MediaCodecInfo codec : codecs) {
                        client.addExtra("codec." + i, toString(codec));
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // A separate try block, so a failure while gathering codecs never stops the capture.
        try {
            //send it
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Taken before Sentry.init, which may install its own default handler, so the earlier
            // one can be restored.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            String dsn = "https://YOUR_PUBLIC_KEY@sentry.io/YOUR_PROJECT_ID";

            Sentry.init(dsn, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // restore the previous handler unless overriding was requested
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }

            //set your version for the sdk here
            final SentryClient client = Sentry.getStoredClient();
            // The client can be null if init stored none; the tag is then skipped.
            if (null != client) {
                client.addTag("sdk", "2.0.73.13");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
