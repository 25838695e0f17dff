/*
 * Wraps Sentry error reporting for an Android app. The public constructor initializes Sentry with
 * an Android client factory, may put back the uncaught-exception handler that existed before, and
 * tags the client with an SDK version. onException attaches the device's video codec list as
 * extras, at most once per instance, then sends the throwable to Sentry. The static override flag
 * is read only during construction, so enableOverride must be called before an instance is created
 * to have any effect. A failure in any step is logged and swallowed rather than rethrown.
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
     * Defaults to false, so unless a caller changes it, the handler captured before Sentry.init is
     * put back after init.
     */
    private static boolean enableOverride = false;

    public static void enableOverride(boolean bool) {
        CalvofenSentry.enableOverride = bool;
    }

    private CalvofenSentry() {
    }

    public CalvofenSentry(@NonNull Context context) {
        this();

        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo mediaCodecInfo) {
        return mediaCodecInfo.getName() +
                " encoder? " + mediaCodecInfo.isEncoder();
    }

    /**
     * Null until the first onException that finds a stored client; once set, later calls skip the
     * codec dump. It stays null if getCodecs throws, so the dump is retried on the next call.
     */
    private ArrayList<MediaCodecInfo> codecs;
    public void onException(@NonNull Throwable exception) {
        try {
            SentryClient sentryClient = Sentry.getStoredClient();
            if (null != sentryClient && null == codecs) {
                codecs = MediaCodecVideoHelperFactory.getCodecs();
                int i = 0;
                for (MediaCodecInfo codec : codecs) {
                    // Keys are numbered from zero in list order, e.g. three codecs give codec.0,
                    // codec.1 and codec.2.
                    sentryClient.addExtra("codec." + (i++), toString(codec));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // Kept in its own try so the exception is still captured even when collecting the codecs
        // failed.
        try {
            Sentry.capture(exception);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Must be read before Sentry.init so that the earlier handler can still be restored
            // below.
            Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

            String sentryDsn = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());

            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            // restore the handler that was installed before Sentry.init replaced it
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
            }

            SentryClient sentryClient = Sentry.getStoredClient();
            // The tag is added only when init left a stored client; otherwise the step is skipped
            // silently.
            if (null != sentryClient) {
                sentryClient.addTag("sdk", "2.0.49.19");
            }

        } catch (Exception ex) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            ex.printStackTrace();
        }
    }
}
