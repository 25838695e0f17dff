/*
 * Reports exceptions from an Android app to Sentry. The constructor initialises the global Sentry
 * client with an Android client factory and tags it. Unless the static override flag was set
 * beforehand, it then puts back the default uncaught-exception handler that was in place before
 * init. onException attaches the device's codec list as extras on the first call that finds a
 * client, then captures the throwable.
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
     * Read only in internalInit, so it must be set before the constructor runs to have any effect.
     */
    private static boolean enableOverride = false;

    /**
     * Stays null until an onException call finds a stored client; once set, the codec extras are
     * never added again.
     */
    private ArrayList<MediaCodecInfo> codecs;

    public static void enableOverride(boolean newVal) {
        enableOverride = newVal;
    }

    private CalvofenSentry(){

    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo info) {
        return info.getName() + " encoder? " + info.isEncoder() ;
    }

    public void onException(@NonNull Throwable e) {
        try {
            // Null if Sentry.init failed; codecs then stays null, so a later call tries again.
            SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                if (null == codecs) {
                    codecs = MediaCodecVideoHelperFactory.getCodecs();

                    // Extras are keyed by position, so three codecs give codec.0, codec.1 and
                    // codec.2.
                    int i = 0;
                    for (MediaCodecInfo info : codecs) {
                        client.addExtra("codec." + (i++), this.toString(info));
                    }
                }
            }
        } catch (Exception exception) {
            // A failure here is only logged, so the capture below still runs.
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            exception.printStackTrace();
        }
        try {
            Sentry.capture(e);
        } catch (Exception sentryException) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            sentryException.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Saved before Sentry.init, which may install its own default handler, so that it can
            // be put back below.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            String SENTRY_URL = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
            Sentry.init(SENTRY_URL, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            if (!enableOverride) { //user didn't ask to override
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }

            SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                client.addTag("sdk", "2.0.73.6");
            }
        } catch (Exception exception) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            exception.printStackTrace();
        }
    }
}
