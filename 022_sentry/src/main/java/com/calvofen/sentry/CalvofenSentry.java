/*
 * Wraps Sentry error reporting for an Android app: building an instance initializes Sentry with an
 * Android client factory, and onException reports a throwable through the stored client. On the
 * first report with a client present, the codec list from MediaCodecVideoHelperFactory is cached
 * and attached as numbered extras. The static enableOverride flag must be set before construction
 * to affect whether Sentry's handler stays installed. Setup and reporting failures are logged and
 * swallowed, never thrown to the caller.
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
     * Shared by all instances and read only in internalInit, so changing it after construction
     * does not affect existing instances.
     */
    private static boolean enableOverride = false;

    //codecs reported as extras, loaded once
    private ArrayList<MediaCodecInfo> codecs;

    public static void enableOverride(boolean enableOverride) {
        CalvofenSentry.enableOverride = enableOverride;
    }

    private CalvofenSentry() {}

    public CalvofenSentry(@NonNull Context context) {
        this();

        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo mediaCodecInfo) {
        return mediaCodecInfo.getName() + " encoder? " + mediaCodecInfo.isEncoder();
    }

    /**
     * Example :
     * catch(Exception e) { calvofenSentry.onException(e); }
     *
     * @param throwable Exception to report
     */
    public void onException(@NonNull Throwable throwable) {

        SentryClient sentryClient;

        try {
            sentryClient = Sentry.getStoredClient();
            if (null != sentryClient) {
                // If no client is stored or getCodecs throws, codecs stays null and loading is
                // retried on a later report; once assigned, it is never reloaded, even if adding
                // extras failed partway.
                if (null == codecs) {
                    codecs = MediaCodecVideoHelperFactory.getCodecs();

                    // Keys follow list order, so two codecs give codec.0 and codec.1.
                    int cpt = 0;
                    for (MediaCodecInfo mediaCodecInfo : codecs) {
                        sentryClient.addExtra("codec." + cpt++, toString(mediaCodecInfo));
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        //capture the throwable in parameters
        try {
            // Runs even when the extras step failed, so the report is still sent without codec
            // details.
            Sentry.capture(throwable);
        } catch (Exception exc) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            exc.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            //Get the defaultUncaughtExceptionHandler
            Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

            String sentryDsn = "https://PUBLIC_KEY_PLACEHOLDER@sentry.io/PROJECT_ID_PLACEHOLDER";

            //init the sentry method
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            //restore the handler that was set before Sentry was initialized
            if (!enableOverride) {
                // Replaces the handler Sentry.init installed with the saved one, even if that
                // saved one is null.
                Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
            }

            //add tags
            SentryClient sentryClient = Sentry.getStoredClient();
            if (null != sentryClient) {
                sentryClient.addTag("sdk", "2.0.69.5");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
