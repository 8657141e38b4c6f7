package unnamed;

import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Codec names used by the dispatch strategy ("H264", "H265"), and where the strategy is served.
 */
public class CodecChecker {
    /**
     * Strategy server; the pre host of the alpha channel, reached through the http proxy setting.
     */
    private static final String STRATEGY_URL = "http://strategy.pre.renvozo.com/video/strategy";

    /**
     * With p2p on, the same strategy address gets the query p2p=1; otherwise it is used as it
     * stands.
     */
    public static String getStrategyUrl(boolean p2pEnabled) {
        return p2pEnabled ? STRATEGY_URL + "?p2p=1" : STRATEGY_URL;
    }

    /**
     * Case is ignored, so "h265" also counts; null and every other name count as not H265.
     */
    public static boolean isH265(String codec) {
        return "H265".equalsIgnoreCase(codec);
    }

    /**
     * H264 is always decodable; H265 only when the device lists an HEVC decoder.
     */
    public static boolean isSupported(String codec) {
        if (!isH265(codec)) {
            return true;
        }
        // The probe asks for a 1280x720 HEVC decoder, so a device that decodes HEVC only at other
        // sizes reads as unsupported.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1280, 720);
        return new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format) != null;
    }
}
