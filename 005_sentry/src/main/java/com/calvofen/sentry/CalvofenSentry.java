/*
 * Sets up Sentry crash reporting for an Android app and sends exceptions to it. The public
 * constructor initialises the global Sentry client, then either keeps the uncaught-exception
 * handler installed during init or puts back the earlier one, and tags the client. onException
 * reports a throwable, and the first time a stored client exists it also attaches the device's
 * codec list as extras. The static flag is read only inside construction, so enableOverride must
 * be called before creating an instance.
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

public class CalvofenSentry
{
    private static final String TAG = CalvofenSentry.class.getSimpleName();
    /**
     * False by default, which means the handler that existed before Sentry.init is restored.
     */
    private static boolean enableOverride = false;

    /**
     * Stays null until the first onException call that finds a stored client; once it is set,
     * codec extras are not added again for this instance.
     */
    private ArrayList<MediaCodecInfo> codecs;

    public static void enableOverride(boolean value)
    {
        enableOverride = value;
    }

    private CalvofenSentry() {}

    public CalvofenSentry(@NonNull Context context)
    {
        this();
        internalInit(context);
    }

    @NonNull
    private String toString(MediaCodecInfo codecInfo)
    {
        return codecInfo.getName() + " encoder? " + codecInfo.isEncoder();
    }

    //sends the exception to sentry, attaching the device codecs the first time
    public void onException(@NonNull Throwable throwable)
    {
        try
        {
            SentryClient client = Sentry.getStoredClient();
            if (null != client)
            {
                if (null == codecs)
                {
                    codecs = MediaCodecVideoHelperFactory.getCodecs();
                    int i = 0;
                    for (MediaCodecInfo codec : codecs)
                    {
                        // Keys are numbered from zero; for example, two codecs give codec.0 and
                        // codec.1, each valued like "name encoder? false".
                        client.addExtra("codec." + i, toString(codec));
                        i++;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "onException: initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // Kept in its own try so that a failure while attaching codecs still lets the capture run.
        try
        {
            Sentry.capture(throwable);
        }
        catch (Exception e)
        {
            Log.d(TAG, "onException: having exception raised while capturing exception...");
            e.printStackTrace();
        }
    }

    private void internalInit(@NonNull Context context)
    {
        try
        {
            // Captured before init so it can be reinstated below when overriding is disabled.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            String sentryDsn = "https://PUBLIC_KEY@sentry.io/PROJECT_ID";
            Sentry.init(sentryDsn, new AndroidSentryClientFactory(context));

            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");
            if (!enableOverride)
            {
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }

            // The tag is added only if init left a stored client.
            SentryClient client = Sentry.getStoredClient();
            if (null != client)
            {
                client.addTag("sdk", "2.0.49.12");
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
