/*
 * Wraps Sentry error reporting for an Android app: building an instance initializes the Sentry
 * client, and onException sends a throwable to it. On the first report that finds a stored client,
 * each video codec listed by the WebRTC helper is attached as an extra before the capture. A
 * static flag, read during construction, decides whether Sentry's own uncaught-exception handler
 * stays installed or the previous default comes back, so enableOverride must be called before the
 * constructor to have any effect.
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
     * Static, so it applies to every instance built afterwards; false by default, which puts the
     * prior handler back.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean enable) {
        enableOverride = enable;
    }

    private CalvofenSentry() {

    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo mediaCodecInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mediaCodecInfo.getName());
        stringBuilder.append(" encoder? ");
        stringBuilder.append(mediaCodecInfo.isEncoder());

        return stringBuilder.toString();
    }

    public void onException(@NonNull Throwable throwable) {
        try {
            SentryClient client = Sentry.getStoredClient();

            if (null != client) {
                // Codecs are gathered once per instance; if getCodecs itself throws, codecs stays
                // null and the next report tries again.
                if (codecs == null) {
                    codecs = MediaCodecVideoHelperFactory.getCodecs();

                    int i = 0;

                    for (MediaCodecInfo info : codecs) {
                        // Keys follow list order, e.g. two codecs give codec.0 and codec.1.
                        client.addExtra("codec." + i, toString(info));
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        //capture
        try {
            // Kept in its own try so the capture still runs when adding codec extras fails.
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Taken before Sentry.init so it can be restored afterwards.
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Sentry.init("https://SENTRY_PUBLIC_KEY_PLACEHOLDER@sentry.io/SENTRY_PROJECT_ID_PLACEHOLDER",
                    new AndroidSentryClientFactory(context));


            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // Restoring the earlier handler keeps uncaught crashes away from Sentry's handler;
            // reports then come only through onException.
            if (!enableOverride) {
                //keep it clean and set it back
                Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            }

            SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                client.addTag("sdk", "2.0.49.6");
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the constructor does not throw from here.
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
