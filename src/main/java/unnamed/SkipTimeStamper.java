/*
 * Drops frames whose timestamps fall inside configured skip ranges and shifts later timestamps
 * back by the total length of the ranges already passed. shouldRecord must see each timestamp
 * before stamp does, because only shouldRecord advances through the ranges and builds up
 * totalSkipTime.
 */
package unnamed;

import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;

import java.util.ArrayList;

public class SkipTimeStamper extends PreviewFrameListener {
    private long totalSkipTime;
    private ArrayList<MTVideoRecorder.SkipTimeValue> skipRanges;
    private int pos = 0;
    private MTVideoRecorder.SkipTimeValue skipTimeValue;

    public SkipTimeStamper(ArrayList<MTVideoRecorder.SkipTimeValue> skipTimeValue) {
        this.skipRanges = skipTimeValue;
    }

    @Override
    public boolean shouldRecord(long time) {
        // Timestamps are divided by 1,000,000 before they are compared with range bounds. pos only
        // moves forward, so ranges must be sorted by time and timestamps must not decrease.
        float currentTime = time / 1000000f;

        while (pos < skipRanges.size()) {
            skipTimeValue = skipRanges.get(pos);
            if (currentTime >= skipTimeValue.getStartTime() && currentTime <= skipTimeValue.getEndTime()) {
                Logger3.debug("SkipTimeStamper", "skip current time:" + currentTime);
                return false;
            } else if (currentTime > skipTimeValue.getEndTime()) {
                pos++;
                totalSkipTime += (skipTimeValue.getEndTime() - skipTimeValue.getStartTime()) * 1000000f;
                Logger3.debug("SkipTimeStamper", "Total Skip Time:" + totalSkipTime);
            } else if (currentTime < skipTimeValue.getStartTime()) {
                break;
            }
        }

        return true;
    }

    @Override
    public long stamp(long l) {
        return l - totalSkipTime;
    }
}
