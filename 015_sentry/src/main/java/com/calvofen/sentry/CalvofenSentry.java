/*
 * Sets up Sentry error reporting when an instance is built and forwards caught throwables to it,
 * attaching the device's codec list once as extra data. The public constructor calls internalInit,
 * which initialises Sentry, optionally puts back the previous default uncaught-exception handler,
 * and tags the stored client. onException then reads that same stored client. The static
 * enableOverride flag is shared by all instances and must be set before construction to take
 * effect.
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
     * Read only in internalInit; false means the handler in place before Sentry.init is put back
     * afterwards.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean state) {
        enableOverride = state;
    }

    //region attribute
    private ArrayList<MediaCodecInfo> codecs;
    //endregion

    //region construction
    private CalvofenSentry() {

    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }
    //endregion

    //region internal
    @NonNull
    private String toString(MediaCodecInfo info) {
        return info.getName() + " encoder? " + info.isEncoder();
    }

    /**
     * Codec extras are gathered only on the first call that finds a stored client; later calls
     * skip this because codecs is non-null. For example, two codecs yield extras codec.0 and
     * codec.1.
     */
    public void onException(@NonNull Throwable throwable) {
        try {
            SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                if (codecs == null) {
                    codecs = MediaCodecVideoHelperFactory.getCodecs();

                    int index = 0;
                    for (MediaCodecInfo codec : codecs) {
                        client.addExtra("codec." + index, toString(codec));

                        index++;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // Kept in its own try so a failure while listing codecs still lets the throwable be
        // captured.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Read before Sentry.init, which may replace the default handler, so it can be
            // restored below.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            String sentryDSN = "https://YOUR_SENTRY_PUBLIC_KEY@sentry.io/YOUR_SENTRY_PROJECT_ID";
            Sentry.init(sentryDSN, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());

            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            // restore the handler that was set before Sentry.init unless overriding is allowed
            if (!enableOverride) Thread.setDefaultUncaughtExceptionHandler(handler);

            // Tags the client so reports carry the sdk value; skipped when no client was stored.
            SentryClient client = Sentry.getStoredClient();
            if (null != client) {
                client.addTag("sdk", "2.0.71.8");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
    //endregion
}
