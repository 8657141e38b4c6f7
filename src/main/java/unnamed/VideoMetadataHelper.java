/*
 * Filters a BaseMVInfo's metadata down to its VideoMetadata entries, keeping their order, and
 * returns them in a new LinkedList. Other metadata types are dropped. An input with no video
 * entries gives an empty list, never null, while a null metadata list throws at the loop.
 */
package unnamed;

import com.renvozo.library.media.model.mv.AbsMVMetadata;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;

import java.util.LinkedList;
import java.util.List;

public class VideoMetadataHelper {
    public static List<VideoMetadata> getVideoMetadataList(BaseMVInfo baseMVInfo) {
        List<AbsMVMetadata> metadataList = baseMVInfo.getMetadata();
        List<VideoMetadata> videoMetadataList = new LinkedList<>();
        for (AbsMVMetadata abs : metadataList) {
            if (abs instanceof VideoMetadata) {
                videoMetadataList.add((VideoMetadata) abs);
            }
        }
        return videoMetadataList;

    }
}
