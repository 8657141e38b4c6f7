/*
 * Keeps one filter range that spans all video clips of the current MV info and applies every
 * pending filter over it. On each edit-info pass it rebuilds the video clip list, derives the
 * range start and length, stamps them onto the inherited filter list, and then lets the parent
 * push the filters to the timeline. addFilterAtCurrentRange reuses the range from the last such
 * pass.
 */
package unnamed;

import com.renvozo.library.editor.filter.unified.UnifiedFilterInfo;
import com.renvozo.library.media.model.mv.AbsMVMetadata;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FilterEffectController extends PreviewFilterController {
    private List<VideoMetadata> videoMetadata;
    /**
     * Both stay 0 until the first onApplyEditInfo, so filters added before then get a zero start
     * and length.
     */
    private long rawStartPos = 0;
    private long rawDuration = 0;

    public void addFilterAtCurrentRange(UnifiedFilterInfo previewFilterInfo) {
        addFilter(previewFilterInfo, this.rawStartPos, this.rawDuration);
    }

    /**
     * Uses only the first video clip's source start time; with no clips it logs and returns 0.
     */
    private long getFirstSourceStartTime() {
        if (this.videoMetadata != null && !this.videoMetadata.isEmpty()) {
            return this.videoMetadata.get(0).getSourceStartTime();
        }
        PlayerLog2.warn("SimpleUnifiedFilterEditor", "getTotalRawDuration(): no video found");
        return 0L;
    }

    /**
     * Adds up every clip's duration. For example, clips of 3000 and 2000 give 5000. With no clips
     * the result is 0.
     */
    private long getTotalRawDuration2() {
        long totalDuration = 0;
        if (this.videoMetadata != null && !this.videoMetadata.isEmpty()) {
            for (VideoMetadata per : this.videoMetadata) {
                totalDuration += per.getDuration();
            }
            return totalDuration;
        }
        PlayerLog2.warn("SimpleUnifiedFilterEditor", "getTotalRawDuration(): no video found");
        return 0L;
    }

    @Override // unnamed.PreviewFilterController, unnamed.AbsEditorComponent
    protected void onApplyEditInfo() {
        BaseMVInfo mvInfo = getEditor().getMVInfo();
        if (this.videoMetadata != null) {
            // The old list is emptied before it is replaced by a freshly built one.
            this.videoMetadata.clear();
        }
        this.videoMetadata = extractVideoMetadata(mvInfo);
        // For example, clips starting at 500 with durations 3000 and 2000 give a start of 500 and
        // a length of 5000.
        this.rawStartPos = getFirstSourceStartTime();
        this.rawDuration = getTotalRawDuration2();
        // Every queued filter is re-stamped so the parent re-adds each one with the new range.
        Iterator<UnifiedFilterInfo> it = this.filters.iterator();
        while (it.hasNext()) {
            UnifiedFilterInfo per = it.next();
            per.setRawStartPos(this.rawStartPos);
            per.setRawDuration(this.rawDuration);
        }
        // The parent call comes last so that the timeline receives the updated ranges.
        super.onApplyEditInfo();
    }

    /**
     * Returns a new list that keeps only the VideoMetadata entries, in their original order, and
     * skips every other metadata kind.
     */
    private List<VideoMetadata> extractVideoMetadata(BaseMVInfo mvInfo) {
        List<AbsMVMetadata> metadata = mvInfo.getMetadata();
        List<VideoMetadata> videoMetadata = new LinkedList<>();
        for (AbsMVMetadata mvMetadata : metadata) {
            if (mvMetadata instanceof VideoMetadata) {
                videoMetadata.add((VideoMetadata) mvMetadata);
            }
        }
        return videoMetadata;
    }
}
