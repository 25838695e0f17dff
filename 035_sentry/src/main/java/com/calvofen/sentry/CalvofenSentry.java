/*
 * Wraps Sentry error reporting for an Android app. Constructing an instance initialises the Sentry
 * client and tags it. Each onException call sends a throwable to Sentry, and the first call made
 * while a client exists also records the device's video codecs as numbered extras. Exceptions in
 * either step are logged rather than passed to the caller.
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
     * Read only during construction, so it must be set before a CalvofenSentry is created.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean override) {
        enableOverride = override;
    }

    private ArrayList<MediaCodecInfo> codecs;

    private CalvofenSentry() {
    }

    public CalvofenSentry(@NonNull Context context) {
        this();

        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo codec) {
        // Produces text such as the codec name followed by " encoder? true", one value per codec
        // extra.
        return codec.getName() + " encoder? " + codec.isEncoder();

    }

    /**
     * Allows to capture a specific user exception via Sentry
     * @param throwable the {@link Throwable} to send and capture
     */
    public void onException(@NonNull Throwable throwable) {
        try {
            SentryClient client = Sentry.getStoredClient();
            // A non-null codecs field marks the extras as already added, so later calls skip the
            // lookup; three codecs become extras codec.0, codec.1 and codec.2.
            if (null != client && null == codecs) {
                //add codecs to the sentry extras
                codecs = MediaCodecVideoHelperFactory.getCodecs();

                int i = 0;
                for (MediaCodecInfo codec : codecs) {
                    client.addExtra("codec." + i, toString(codec));
                    i++;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // Kept in its own try so the throwable is still captured when collecting codecs failed.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private static final String sentryDsn = "https://YOUR_SENTRY_KEY@sentry.io/YOUR_PROJECT_ID";

    private void internalInit(@NonNull Context context){
        try {
            // Saved before Sentry.init because init may install its own uncaught-exception
            // handler; when enableOverride is false, this earlier handler is put back afterwards.
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            if (!enableOverride) Thread.setDefaultUncaughtExceptionHandler(defaultHandler);

            // The sdk tag is added only if init left a stored client.
            SentryClient instance = Sentry.getStoredClient();
            if (null != instance) {
                instance.addTag("sdk", "2.0.73.2");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
