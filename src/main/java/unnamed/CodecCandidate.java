package unnamed;

import android.media.MediaCodecInfo;
import android.util.Log;

import java.util.Locale;

/**
 * A decoder that may play a mime type, ranked by its maker: vendor hardware decoders rank 800,
 * other OMX decoders 600, software decoders 200, non-OMX ones 100.
 */
public class CodecCandidate {
    public final MediaCodecInfo codecInfo;
    public final int rank;

    private CodecCandidate(MediaCodecInfo codecInfo, int rank) {
        this.codecInfo = codecInfo;
        this.rank = rank;
    }

    public static CodecCandidate of(MediaCodecInfo codecInfo, String mimeType) {
        // Locale.US keeps lowercasing independent of the device locale, such as Turkish dotted i.
        String name = codecInfo.getName().toLowerCase(Locale.US);
        int rank;
        // This order matters: c2.android. is checked before the general c2. rule, so those
        // decoders rank 200, not 800.
        if (name.startsWith("omx.google.") || name.startsWith("omx.ffmpeg.") || name.startsWith("c2.android.")) {
            rank = 200;
        } else if (name.startsWith("omx.qcom.") || name.startsWith("omx.exynos.") || name.startsWith("omx.mtk.")
                || name.startsWith("omx.nvidia.") || name.startsWith("omx.intel.") || name.startsWith("c2.")) {
            rank = 800;
        } else if (name.startsWith("omx.")) {
            rank = 600;
        } else {
            rank = 100;
        }
        return new CodecCandidate(codecInfo, rank);
    }

    /**
     * Logs the profile and level pairs the decoder declares for the mime type.
     */
    public void recordMime(String mimeType) {
        // getCapabilitiesForType throws IllegalArgumentException if the decoder does not support
        // mimeType.
        for (MediaCodecInfo.CodecProfileLevel pl : codecInfo.getCapabilitiesForType(mimeType).profileLevels) {
            Log.i("CodecCandidate", String.format(Locale.US, "%s profile=%d level=%d", codecInfo.getName(), pl.profile, pl.level));
        }
    }
}
