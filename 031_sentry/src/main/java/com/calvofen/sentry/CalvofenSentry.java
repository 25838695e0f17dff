/*
 * Sets up Sentry error reporting for an Android app and forwards throwables to it. The constructor
 * initializes Sentry with an Android client factory. Unless enableOverride(true) was called first,
 * it then puts back the default uncaught-exception handler that was in place before init. Until a
 * codec list has been fetched, onException attaches the device's video codecs as numbered extras
 * and then captures the throwable; failures in either step are logged and swallowed.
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
     * Static and read only inside internalInit, so it must be set before the constructor runs to
     * have any effect.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean override) {
        enableOverride = override;
    }

    /**
     * Stays null until a fetch succeeds; once set, codec extras are never added again by this
     * instance.
     */
    private ArrayList<MediaCodecInfo> codecs;

    /**
     * no user instantiation
     */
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

    public void onException(@NonNull final Throwable throwable) {
        try {
            SentryClient client = Sentry.getStoredClient();
            // If getCodecs throws, codecs stays null, so a later call retries the dump.
            if (null != client && null == codecs) {
                //trying to get the codecs
                //warning this operation can generate an exception
                codecs = MediaCodecVideoHelperFactory.getCodecs();

                // Keys run from zero, so three codecs give codec.0, codec.1 and codec.2.
                int index = 0;
                for (MediaCodecInfo info : codecs) {
                    client.addExtra("codec." + index, toString(info));
                    index++;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // A separate try keeps capture running even when the codec dump failed.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }


    //-------------------------
    //
    //      INITIALISATION
    //
    //-------------------------

    private void internalInit(@NonNull Context context) {
        try {
            // Taken before Sentry.init, which may install its own default handler.
            Thread.UncaughtExceptionHandler uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();

            String sentryDsn = "https://PUBLIC_KEY@sentry.io/PROJECT_ID";

            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());

            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            //restore the previous handler unless overriding is allowed
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
            }

            final SentryClient sentryClient = Sentry.getStoredClient();
            if (sentryClient != null) {
                // The tag is set on the stored client, so events sent through it carry the tag.
                sentryClient.addTag("sdk", "2.0.71.1");
            }

        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
