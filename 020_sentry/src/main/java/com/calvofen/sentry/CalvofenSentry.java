/*
 * Sets up Sentry error reporting when constructed with a Context and forwards caught throwables to
 * it. The constructor runs internalInit, which initialises Sentry and then puts back the default
 * uncaught-exception handler that was in place before, unless the static override flag is true.
 * The flag is read only there, so enableOverride must be called before construction to matter.
 * onException attaches the video codec list as extras the first time a stored client exists, then
 * captures the throwable. Each step logs and swallows its own exceptions.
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

    private static boolean enableOverride = false;

    public static void enableOverride(boolean override) {
        enableOverride = override;
    }

    /**
     * Null until codecs are fetched in onException, and non-null afterwards, which stops the
     * extras from being added again on later calls.
     */
    private ArrayList<MediaCodecInfo> codecs;

    private static final String SENTRY_URL = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";

    private CalvofenSentry() {
    }

    public CalvofenSentry(@NonNull Context context) {
        this();
        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo codecInfo) {
        // For example, an encoder named X gives "X encoder? true".
        return codecInfo.getName() + " encoder? " + codecInfo.isEncoder();
    }


    public void onException(@NonNull Throwable throwable) {

        try {
            SentryClient sentryClient = Sentry.getStoredClient();

            if (null != sentryClient) {
                if (null == codecs) {
                    //this is where we drop the codec infos
                    codecs = MediaCodecVideoHelperFactory.getCodecs();

                    // The index makes keys codec.0, codec.1 and so on, so three codecs give
                    // codec.0 to codec.2.
                    int i = 0;
                    for (MediaCodecInfo codec : codecs) {
                        sentryClient.addExtra("codec." + i, toString(codec));

                        i++;
                    }
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // Kept in its own try so the throwable is still captured when gathering the codecs failed.
        try {
            Sentry.capture(throwable);
        } catch (Exception e) {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context) {
        try {
            // Read before Sentry.init so the handler that init may replace can be put back
            // afterwards.
            Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();

            Sentry.init(SENTRY_URL, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? "
                    + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method " +
                    "CalvofenSentry.enableOverride(true/false)");

            // restore the previous handler unless overriding was requested
            if (!enableOverride) {
                Thread.setDefaultUncaughtExceptionHandler(old);
            }

            // The tag is set only when init left a stored client.
            SentryClient sentryClient = Sentry.getStoredClient();
            if (null != sentryClient) {
                sentryClient.addTag("sdk", "2.0.69.17");
            }
        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
