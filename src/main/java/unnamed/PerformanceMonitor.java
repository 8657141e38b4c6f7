/*
 * Counts frames and aggregates named timing samples over windows of at least one second, then
 * hands the frame count and per-key statistics to a ReportListener. The caller invokes update once
 * per frame. Samples accumulate in statsByKey, and at each window boundary every non-empty
 * RunningStat is copied into currentStats and cleared for the next window. Nothing is measured
 * while there is neither a listener nor forceReport, and per-key statistics are gathered only
 * after setCollectStats(true).
 */
package unnamed;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PerformanceMonitor {
    private long lastTimeMillis = 0;
    private long accumulatedMillis = 0;
    private long frameCount = 0;
    private long frameCountSnapshot;
    private ReportListener listener;
    private boolean collectStats;
    private Map<String, RunningStat> currentStats;
    private HashMap<String, RunningStat> statsByKey = new HashMap<>();
    private String name;
    private ObjectPool<Map<String, RunningStat>> statsPool;
    private boolean forceReport;

    public PerformanceMonitor(String name, ReportListener listener) {
        this.name = name;
        this.listener = listener;
    }

    /**
     * Counts the frame even when samples are null or collection is off, so the reported frame
     * count does not depend on stats. A new key gets its RunningStat on first sight.
     */
    private void accumulateSamples(@Nullable Map<String, Long> samplesByKey) {
        frameCount++;
        if (samplesByKey == null || !collectStats) return;

        for (Map.Entry<String, Long> entry : samplesByKey.entrySet()) {
            String key = entry.getKey();
            RunningStat stat = statsByKey.get(key);
            if (stat == null) {
                stat = new RunningStat();
                statsByKey.put(key, stat);
            }
            stat.addValue(entry.getValue());
        }
    }

    private boolean shouldReport() {
        return listener != null || forceReport;
    }

    /**
     * Returns -1 while monitoring is off or the window is still open. Elapsed time is the sum of
     * gaps between successive calls. Once that sum reaches 1000 ms, the current frame is counted
     * too: after a window closes, 63 calls spaced 16 ms apart reach 1008 ms on the last one and
     * report 63.
     */
    public long update(@Nullable Map<String, Long> statSampleValues) {
        if (!shouldReport()) {
            return -1;
        }

        long currentTimeMillis = System.currentTimeMillis();
        accumulatedMillis += currentTimeMillis - lastTimeMillis;
        lastTimeMillis = currentTimeMillis;

        if (accumulatedMillis < 1000) {
            accumulateSamples(statSampleValues);
            return -1;
        }
        accumulateSamples(statSampleValues);

        // The snapshot is what both the listener and the caller receive. frameCount and
        // accumulatedMillis restart only after the listener returns.
        frameCountSnapshot = frameCount;
        if (collectStats) {
            if (statsPool == null) {
                statsPool = new ObjectPool<>(4);
            }
            // Reuses a map from the pool when one is available. Its old entries are cleared first,
            // so keys absent from this window end up with count 0.
            Map<String, RunningStat> objectMap = statsPool.acquire();
            if (objectMap != null) {
                currentStats = objectMap;
            } else {
                currentStats = new HashMap<>();
            }
            for (RunningStat s : currentStats.values()) {
                s.clear();
            }
            if (!statsByKey.isEmpty()) {
                Iterator<Map.Entry<String, RunningStat>> iterator = statsByKey.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, RunningStat> entry = iterator.next();
                    // Keys that got no samples in this window are dropped from statsByKey, so a
                    // key that stops reporting disappears after one idle window.
                    if (entry.getValue().getCount() == 0) {
                        iterator.remove();
                        continue;
                    }
                    String key = entry.getKey();
                    RunningStat curStat;
                    if (!currentStats.containsKey(key)) {
                        curStat = new RunningStat();
                        currentStats.put(key, curStat);
                    } else {
                        curStat = currentStats.get(key);
                    }
                    curStat.copyFrom(entry.getValue());
                    entry.getValue().clear();
                }
            }
            // Removes stale keys carried over in a reused map, so the listener only sees keys that
            // had samples in the window just closed.
            Iterator<Map.Entry<String, RunningStat>> iterator = currentStats.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, RunningStat> entry = iterator.next();
                if (entry.getValue().getCount() == 0) {
                    iterator.remove();
                }
            }
        }
        // currentStats stays null until a window closes with collection on. If collection is later
        // turned off, it keeps the previous window's map.
        if (listener != null) {
            listener.onReport(frameCountSnapshot, currentStats);
        }
        frameCount = 0;
        accumulatedMillis = 0;
        return frameCountSnapshot;
    }

    /**
     * Zeroes the counters and timing but keeps the samples in statsByKey and the last
     * currentStats.
     */
    public void reset() {
        frameCountSnapshot = 0;
        lastTimeMillis = 0;
        accumulatedMillis = 0;
        frameCount = 0;
    }

    public void setForceReport(boolean forceReport) {
        this.forceReport = forceReport;
    }

    public void setCollectStats(boolean collectStats) {
        this.collectStats = collectStats;
    }

    public interface ReportListener {
        /**
         * fps is the frame count of a window of at least 1000 ms, so it only approximates frames
         * per second.
         */
        void onReport(long fps, @Nullable Map<String, RunningStat> stats);
    }

    /**
     * Running count, sum, minimum and maximum of long samples. clear restores the empty state,
     * with min at Long.MAX_VALUE and max at 0.
     */
    public class RunningStat {
        private int count;
        private long max = 0;
        private long min = Long.MAX_VALUE;
        private long sum;

        public int getCount() {
            return count;
        }

        public void addValue(long value) {
            sum += value;
            count++;
            if (value >= max) {
                max = value;
            } else if (value < min) {
                min = value;
            }
        }

        /**
         * A null source leaves this stat unchanged.
         */
        public void copyFrom(RunningStat stat) {
            if (stat != null) {
                count = stat.count;
                sum = stat.sum;
                max = stat.max;
                min = stat.min;
            }
        }

        public void clear() {
            sum = 0;
            count = 0;
            min = Long.MAX_VALUE;
            max = 0;
        }

    }
}
