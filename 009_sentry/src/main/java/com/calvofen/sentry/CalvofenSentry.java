/*
 * Sets up Sentry when constructed and forwards reported errors to it, adding the device's codec
 * list as extras on the first report. The constructor runs internalInit, which calls Sentry.init
 * and then puts back the earlier default uncaught-exception handler unless enableOverride was set
 * to true first. onException fills the codecs field once per instance, then captures the
 * throwable.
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
     * Read only inside internalInit, so it must be set before the constructor runs to have any
     * effect.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean bool) {
        enableOverride = bool;
    }

    /** private instanciations **/
    @SuppressWarnings("unused")
    private CalvofenSentry() {
    }

    /**
     * Stays null until a report finds a stored client; once set, later reports on this instance
     * skip the codec dump.
     */
    private ArrayList<MediaCodecInfo> codecs;

    /**** real constructive way ****/
    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo info) {
        return info.getName() + " encoder? " + info.isEncoder();
    }

    /**
     * Two separate try blocks let a failure while listing codecs still reach Sentry.capture;
     * neither block rethrows, so errors are only logged.
     */
    public void onException(@NonNull Throwable throwable) {

        try {
            SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                //only do this once
                if (null == codecs) {
                    //on error, dump the vendor list
                    codecs = MediaCodecVideoHelperFactory.getCodecs();
                    int order = 0;
                    for (MediaCodecInfo codec : codecs) {
                        // The post-increment numbers keys from zero in list order: codec.0,
                        // codec.1, and so on.
                        client.addExtra("codec." + order++, toString(codec));
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    /*********************************************/
    /************* internally **************/
    /*********************************************/

    /**
     * basic sentry initialization
     *
     * @param context
     */
    private void internalInit(@NonNull Context context) {
        try {
            // Saved before Sentry.init because init may install its own default handler.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            String dsn = "https://YOUR_SENTRY_KEY@sentry.io/YOUR_PROJECT_ID";
            Sentry.init(dsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());

            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            if (!enableOverride) {
                // With the override off, the earlier handler is put back in place of whatever
                // Sentry.init installed.
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }

            SentryClient client = Sentry.getStoredClient();
            // Skips tagging when init stored no client.
            if (null != client) {
                //add information
                client.addTag("sdk", "2.0.69.13");
            }

        } catch (Exception e) {
            // The failure is swallowed, so the object is still built; onException then skips the
            // codec dump but still attempts capture.
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
