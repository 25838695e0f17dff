/*
 * Checks that CalvofenSentry attaches the device's video codecs as extras to the first event it
 * reports, and not to later ones. Robolectric's ShadowMediaCodecList gets three codecs, two of
 * them video, before construction. Two exceptions are then reported, and the stored client's
 * extras are emptied between them. The first event must list only the video codecs, and the second
 * must carry no extras.
 */
package com.calvofen.sentry;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    @Test
    public void attachesTheDevicesVideoCodecsOncePerInstance() {
        ShadowMediaCodecList.addCodec(codec("video.encoder", true, MediaFormat.MIMETYPE_VIDEO_AVC));
        ShadowMediaCodecList.addCodec(codec("audio.decoder", false, MediaFormat.MIMETYPE_AUDIO_AAC));
        ShadowMediaCodecList.addCodec(codec("video.decoder", false, MediaFormat.MIMETYPE_VIDEO_VP8));
        CalvofenSentry calvofenSentry = new CalvofenSentry(RuntimeEnvironment.getApplication());
        SentEvents events = SentEvents.watch();

        calvofenSentry.onException(new IllegalStateException("first"));
        // Empties the extras the stored client holds, so any codec entry on the second event could
        // only come from being added again.
        Sentry.getStoredClient().setExtra(new HashMap<>());
        calvofenSentry.onException(new IllegalStateException("second"));

        Map<String, Object> codecs = new HashMap<>();
        // The audio codec takes no index: the video decoder, the third one registered, is expected
        // as codec.1, so the numbering counts only the codecs kept.
        codecs.put("codec.0", "video.encoder encoder? true");
        codecs.put("codec.1", "video.decoder encoder? false");
        assertEquals(codecs, events.get(0).getExtra());
        assertEquals(new HashMap<>(), events.get(1).getExtra());
    }

    /**
     * Builds a codec whose one capability has the given type, with the encoder flag set on both
     * the info and the capability.
     */
    private static MediaCodecInfo codec(String name, boolean encoder, String type) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, type);
        CodecCapabilitiesBuilder capabilities = CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format)
                .setIsEncoder(encoder);
        if (type.startsWith("video/")) {
            capabilities.setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        return MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(encoder)
                .setCapabilities(capabilities.build())
                .build();
    }
}
