package com.calvofen.sentry;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calvofen.sdk.sentry.BuildConfig;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;

import java.util.ArrayList;

import org.webrtc.MediaCodecVideoHelperFactory;

public class CalvofenSentry {

    private static final String TAG = CalvofenSentry.class.getSimpleName();

    /**
     * Static and read only in internalInit, so it must be set before an instance is constructed;
     * later changes do not affect instances already built.
     */
    private static boolean enableOverride = false;

    private ArrayList<MediaCodecInfo> codecs;

    /**
     * If set to true, the calvofen sentry sdk will try to override the default exceptions handler ,
     * to send the data to sentry.
     * THe default behaviour disable the override, to let the default Uncaught exception mechanism
     * and not have the SDK interfered in the application behaviour.
     *
     * @param override
     */
    public static void enableOverride(boolean override) {
        enableOverride = override;
    }

    private CalvofenSentry() {

    }

    public CalvofenSentry(@NonNull Context appContext) {
        this();
        internalInit(appContext);
    }

    @NonNull
    private String toString(MediaCodecInfo codecInfo) {
        return codecInfo.getName() + " encoder? " + codecInfo.isEncoder();
    }

    /**
     * Sends the given throwable to Sentry, attaching the list of video codecs on first use
     *
     * @param throwable
     */
    public void onException(@NonNull Throwable throwable) {

        try {
            SentryClient client = Sentry.getStoredClient();
            // Codecs are attached once per instance. If no client is stored or getCodecs throws,
            // codecs stays null and the next call retries. If the loop fails midway, the list is
            // kept and not retried.
            if (null != client && null == codecs) {
                codecs = MediaCodecVideoHelperFactory.getCodecs();

                int i = 0;
                for (MediaCodecInfo mediaCodecInfo : codecs) {
                    // Keys run codec.0, codec.1, ... in the order getCodecs returns.
                    client.addExtra("codec." + i, toString(mediaCodecInfo));
                    i++;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // Separate try, so a failure attaching codec extras never stops the throwable from being
        // sent.
        try {
            Sentry.capture(throwable);

        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context appContext) {
        try {
            // Read before Sentry.init, which installs its own handler; reading it afterwards would
            // capture Sentry's handler and make the restore below do nothing.
            Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

            String myDsn = "https://PUBLIC_KEY@sentry.io/PROJECT_ID";

            Sentry.init(myDsn, new AndroidSentryClientFactory(appContext));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // restore the handler that was in place before Sentry installed its own
            if (!enableOverride)
                Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);

            SentryClient sentryClient = Sentry.getStoredClient();
            if (null != sentryClient) {
                sentryClient.addTag("sdk", BuildConfig.VERSION_NAME);
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
