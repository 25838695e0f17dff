/*
 * Sets up Sentry error reporting for an Android app and forwards exceptions to it. The public
 * constructor initializes Sentry with an Android client factory. It then puts back the previous
 * default uncaught-exception handler unless enableOverride was set to true first. onException adds
 * the device's media codecs as extras on the stored client, then captures the throwable. A failure
 * in either step is logged and swallowed.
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
     * Stays null until onException runs with a stored client; once set, later calls skip the codec
     * dump.
     */
    private ArrayList<MediaCodecInfo> codecs;

    /**
     * Allow third parties to disable the automatic override of the UncaughtExceptionHandler
     */
    private static boolean enableOverride = false;

    /**
     * Read only inside the constructor's init, so it must be called before creating an instance to
     * have any effect.
     */
    public static void enableOverride(boolean enable) {
        enableOverride = enable;
    }

    private CalvofenSentry() {

    }

    public CalvofenSentry(@NonNull Context context) {
        this();

        internalInit(context);
    }

    /**
     * Describe a codec by its name and whether it is an encoder
     * @param codecInfo the codec to describe
     * @return the description
     */
    @NonNull
    private String toString(MediaCodecInfo codecInfo) {
        return codecInfo.getName() + " encoder? " + codecInfo.isEncoder();
    }

    public void onException(@NonNull final Throwable throwable) {
        try {
            // the codecs are dumped only once, on the first reported exception
            SentryClient client = Sentry.getStoredClient();
            // With no stored client the codecs are not fetched and codecs stays null, so a later
            // call tries again.
            if (null != client && null == codecs) {
                codecs = MediaCodecVideoHelperFactory.getCodecs();
                int i = 0;
                for (MediaCodecInfo codecInfo : codecs) {
                    // Keys follow list position, so the third codec is stored under "codec.2".
                    client.addExtra("codec."+i, toString(codecInfo));
                    i += 1;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // Runs in its own try so the throwable is still reported when the codec dump failed.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Taken before Sentry.init, which may install its own default handler.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            String defaultSentryDsn = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";

            Sentry.init(defaultSentryDsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? "+Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // restore the handler which was set before Sentry installed its own
            if (!enableOverride)
                Thread.setDefaultUncaughtExceptionHandler(handler);

            // The tag is added only when init left a stored client; a failed init is logged by the
            // catch below.
            SentryClient client = Sentry.getStoredClient();
            if (null != client)
                client.addTag("sdk", "2.0.73.12");
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }

}
