/*
 * Sets up the Sentry error-reporting client for an Android app and sends throwables to it.
 * Creating an instance starts the client. Unless enableOverride(true) was called first, it also
 * puts back the default uncaught-exception handler that was in place before. onException adds the
 * device's media codec list as extras and then captures the throwable. Both paths catch and log
 * their own exceptions.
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
     * Read only in internalInit, so it must be set before an instance is constructed.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean enable) {
        enableOverride = enable;
    }

    /**
     * Stays null if getCodecs throws, so the next onException tries to add the codecs again.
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

        //the codec list is attached to the client once, on the first reported exception
        try {
            SentryClient sentry = Sentry.getStoredClient();

            if (null == codecs && null != sentry) {
                codecs = MediaCodecVideoHelperFactory.getCodecs();
                int counter = 0;

                for (MediaCodecInfo info : codecs) {
                    // Keys follow list position, so the third codec is stored under codec.2.
                    sentry.addExtra("codec." + counter, toString(info));
                    counter++;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");

            e.printStackTrace();
        }

        // Kept in its own try so the throwable is still captured when gathering codecs failed.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Read before Sentry.init so the earlier handler can be restored below.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

            String link = "https://PUBLIC_KEY@sentry.io/PROJECT_ID";

            Sentry.init(link, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            //restore the handler that was set before Sentry.init unless overriding is enabled
            if (!enableOverride)
                Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

            // No tag is added when no client was stored.
            SentryClient sentry = Sentry.getStoredClient();
            if (null != sentry)
                sentry.addTag("sdk", "2.0.68");

        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
