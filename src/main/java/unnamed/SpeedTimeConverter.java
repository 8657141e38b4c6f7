/*
 * Maps input times to output times across speed segments. setSegments builds cumulative input and
 * output boundaries, and getSpeedTime scales the offset inside the matching segment by its speed.
 * With no segments, or an input outside the covered range, the input comes back unchanged.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class SpeedTimeConverter {

    private long baseInputTime;
    private long baseOutputTime;
    private long totalInputTime;
    private long totalOutputTime;
    private List<Float> speeds;
    private List<Long> inputTimes;
    private List<Long> outputTimes;

    public SpeedTimeConverter() {
        speeds = new LinkedList<>();
        inputTimes = new LinkedList<>();
        outputTimes = new LinkedList<>();
    }

    /**
     * With speeds [2, 1], lengths [1000, 2000] and base 500, input 1000 lands in segment 0 and
     * maps to 250 + 500 / 2 = 500. Input 2000 lands in segment 1 and maps to 750 + 500 / 1 = 1250.
     * Input 400 is returned as is.
     */
    public long getSpeedTime(long input) {
        if (inputTimes.size() == 0 || outputTimes.size() == 0) {
            PlayerLog2.warn("TimeConverter", "getSpeedTime:there is no video");
            return input;
        }

        int index = findSegmentIndex(input, inputTimes, baseInputTime, totalInputTime);
        if (index == -1) {
            PlayerLog2.warn("TimeConverter", "getSpeedTime: index == -1");
            return input;
        }
        if (index == 0) {
            float baseSpeed = speeds.get(0);
            if (baseSpeed == 0) {
                PlayerLog2.warn("TimeConverter", "getSpeedTime:speed can not be zero");
                return input;
            }
            return (long) (baseOutputTime + (input - baseInputTime) / baseSpeed);
        } else if (index < outputTimes.size()) {
            return (long) (outputTimes.get(index - 1) + (input - inputTimes.get(index - 1)) / speeds.get(index));
        } else {
            return input;
        }
    }

    /**
     * Returns the first index whose boundary is at or after the time, so a boundary time belongs
     * to the earlier segment; -1 outside start to end.
     */
    private int findSegmentIndex(long time, List<Long> times, long start, long end) {
        if (times.size() == 0 || time < start || time > end) {
            return -1;
        }
        int index = 0;
        // 判断属于哪段
        for (; index < times.size(); ++index) {
            if (time > times.get(index)) {
                continue;
            } else {
                break;
            }
        }
        return index;
    }

    /**
     * data needs at least as many entries as timeLine. The base 500 at speed 2 maps to 250, then
     * boundaries [1500, 3500] map to [750, 2750]. Null or empty input only clears the lists.
     */
    public void setSegments(List<Float> data, List<Long> timeLine, long baseDuration) {
        speeds.clear();
        outputTimes.clear();
        inputTimes.clear();

        if (data == null || data.isEmpty() || timeLine == null || timeLine.isEmpty()) {
            return;
        }

        long inputTime = 0;
        baseInputTime = baseDuration;
        long outputTime = (long) (baseDuration / data.get(0));
        baseOutputTime = outputTime;
        inputTime += baseInputTime;

        for (int i = 0; i < timeLine.size(); ++i) {
            float speed = data.get(i);
            long time = timeLine.get(i);

            inputTime += time;
            outputTime += (long) (time / speed);

            speeds.add(speed);
            inputTimes.add(inputTime);
            outputTimes.add(outputTime);
        }

        totalInputTime = inputTime;
        totalOutputTime = outputTime;
    }

    //总片段输入时间转输出时间
    public long getSpeedDuration(long input, long duration) {
        // With the segments above, input 1000 and duration 1000 give 1250 − 500 = 750.
        long startOutput = getSpeedTime(input);
        long endOutput = getSpeedTime(input + duration);
        return endOutput - startOutput;
    }
}
