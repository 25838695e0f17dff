/*
 * Sets up Sentry error reporting for the app and reports caught throwables through it. The
 * constructor runs Sentry.init, may put back the previous default uncaught-exception handler, and
 * tags the stored client. onException attaches the video codec list as extras on first use, then
 * captures the throwable. The static override flag is shared by all instances and must be set
 * before construction.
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
     * Filled lazily by the first onException that finds a client; it stays null if listing codecs
     * throws, so a later call tries again.
     */
    private ArrayList<MediaCodecInfo> codecs;
    private static boolean enableOverride = false;

    /**
     * Only read during construction, so changing it later does not affect an existing instance.
     */
    public static void enableOverride(boolean value) {
        enableOverride = value;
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

    public void onException(@NonNull Throwable throwable) {
        //add the discovered codecs
        try {
            SentryClient sentryClient = Sentry.getStoredClient();
            if (null != sentryClient) {
                // Extras are added to the shared client and stay there, so they are added once;
                // for example, three codecs give keys codec.0, codec.1 and codec.2.
                if (null == codecs) {
                    codecs = MediaCodecVideoHelperFactory.getCodecs();
                    int index = 0;
                    for (MediaCodecInfo info : codecs) {
                        sentryClient.addExtra("codec." + index, toString(info));
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        //add the requested throwable
        try {
            // Runs in its own try, so a failure while listing codecs still lets the throwable be
            // captured.
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            //keep the current handler to restore it when no override is requested
            Thread.UncaughtExceptionHandler backup = Thread.getDefaultUncaughtExceptionHandler();

            // Configure the Sentry DSN
            String sentryDSN = "https://YOUR_SENTRY_KEY@sentry.io/YOUR_PROJECT_ID";
            Sentry.init(sentryDSN, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());

            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // When the flag is false, this puts back the handler saved before Sentry.init and
            // replaces whatever handler init may have installed.
            if (!enableOverride)
                Thread.setDefaultUncaughtExceptionHandler(backup);

            // Set tag
            SentryClient sentryClient = Sentry.getStoredClient();
            // Tags only the client init stored; if none was stored, nothing is tagged.
            if (null != sentryClient)
                sentryClient.addTag("sdk", "2.0.49.4");

        } catch (Exception e) {
            // Any failure here is only logged, so the constructor does not throw from init.
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }

}
