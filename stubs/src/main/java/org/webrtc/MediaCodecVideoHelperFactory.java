/*
 * Stand-in for the WebRTC build's MediaCodecVideoHelperFactory, which no registry serves: it lists
 * the device's codecs that handle a video type, read from MediaCodecList.
 */
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;

public class MediaCodecVideoHelperFactory {

    /**
     * @return the device's video encoders and decoders, in the order the device gives them
     */
    public static ArrayList<MediaCodecInfo> getCodecs() {
        ArrayList<MediaCodecInfo> codecs = new ArrayList<>();
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            for (String type : info.getSupportedTypes()) {
                if (type.startsWith("video/")) {
                    codecs.add(info);
                    break;
                }
            }
        }
        return codecs;
    }
}
