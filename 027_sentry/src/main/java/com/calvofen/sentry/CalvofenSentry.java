/*
 * Sets up Sentry error reporting on Android and forwards caught exceptions to it. The public
 * constructor runs the setup: it saves the current default uncaught-exception handler, initializes
 * Sentry, then puts the saved handler back unless the static override flag is set. Because that
 * flag is read only during setup, enableOverride must be called before construction. onException
 * attaches the device's media codec list as extras on the first call that finds a stored client,
 * then captures the throwable. Failures in either step are logged rather than thrown.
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
     * Read only inside internalInit, so changing it after an instance exists leaves that
     * instance's handler setup unchanged.
     */
    private static boolean enableOverride = false;

    /**
     * Enable the override of the previous uncaught handler.
     * If set to true, the handler installed by Sentry replaces the previous one.
     * If set to false, the previous handler is restored after Sentry's initialization.
     *
     * @param override if true, keeps Sentry's thread uncaught exception handler.
     */
    public static void enableOverride(boolean override)
    {
        enableOverride = override;
    }

    /**
     * Stays null until onException first finds a stored client; once set, the codec extras are not
     * added again.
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

    public void onException(@NonNull Throwable exception) {
        try {
            final SentryClient client = Sentry.getStoredClient();
            // If getCodecs throws, codecs stays null and the next call retries the lookup.
            if (null != client && null == codecs) {
                codecs = MediaCodecVideoHelperFactory.getCodecs();
                int i = 0;
                for (MediaCodecInfo codec : codecs) {
                    // Keys follow list position, e.g. the first two codecs become codec.0 and
                    // codec.1.
                    client.addExtra("codec." + i, toString(codec));
                    i++;
                }
            }
        } catch (final Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }


        // Kept in its own try so a failure while gathering codecs still lets the exception be
        // captured.
        try {
            Sentry.capture(exception);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            //get the old handler BEFORE sentry takes the execution over
            final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            String sentryDsn = "https://PUBLIC_KEY@sentry.io/PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());

            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // Restoring the saved handler undoes Sentry's replacement, so uncaught exceptions
            // reach the earlier handler instead.
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }

            final SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                client.addTag("sdk", "2.0.71");
            }

        } catch (final Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
