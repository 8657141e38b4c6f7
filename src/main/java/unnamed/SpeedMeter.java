/*
 * Tracks recent download throughput. getMaxBitrate drops samples whose end time is more than five
 * minutes old, subtracting each one's rate and start time from the running totals. It then turns
 * their ratio from JsonUtils into bits by multiplying by 8. A small cache keyed by string hash
 * supplies two short counters per key.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class SpeedMeter implements RateConfig {
    private long getLastSpeed = 0L;
    private long totalTime = 0L;
    private LinkedList<RateState> samples = new LinkedList<>();

    /**
     * Keeps at most 8 entries. After an insert makes 9, the oldest inserted entry is removed,
     * since this map uses insertion order.
     */
    private final LinkedHashMap<Integer, SpeedEntry> cache = new LinkedHashMap<Integer, SpeedEntry>(8) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, SpeedEntry> eldest) {
            return size() > 8;
        }
    };

    private volatile int speed = 0;

    @Override
    public int getDefaultBitrate() {
        return speed;
    }

    @Override
    public int[] getBitratesFor(String key) {
        // Keyed by hashCode, so two strings with the same hash share one entry. A missing key
        // gives {0, 0}.
        SpeedEntry rateEntry = cache.get(key.hashCode());
        return rateEntry == null ? new int[]{0, 0} : new int[]{rateEntry.bytes, rateEntry.seconds};
    }

    @Override
    public synchronized int getMaxBitrate() {
        evictOld();
        int bitsPerSecond = JsonUtils.ratioPercent(getLastSpeed, totalTime) * 8;
        Logger7.verbose("recent downloadSpeed " + bitsPerSecond);
        return bitsPerSecond;
    }

    private void evictOld() {
        while (samples.size() > 0) {
            RateState oldest = samples.getFirst();
            if (!isExpired(oldest.endTime)) {
                break;
            }

            getLastSpeed -= (long) oldest.rate;
            totalTime -= oldest.startTime;
            samples.removeFirst();
        }
    }

    /**
     * 300000 ms is five minutes; a sample that ended earlier than that is expired.
     */
    private boolean isExpired(long time) {
        return time + 300000L < System.currentTimeMillis();
    }

    static class SpeedEntry {
        public short bytes;
        public short seconds;

        private SpeedEntry() {
            bytes = 0;
            seconds = 0;
        }
    }
}
