/*
 * Records wall-clock durations in milliseconds under string keys. start stamps a time and stop
 * turns that stamp into a duration. While the static enabled flag is false, start, stop and clear
 * do nothing.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class Profiler {
    
    /**
     * Static, so toggling it affects every Profiler instance at once.
     */
    public static boolean enabled;
    
    private Map<String, Long> durations;
    
    private Map<String, Long> startTimes;
    
    public Profiler() {
        this.durations = new HashMap<>();
        this.startTimes = new HashMap<>();
    }
    
    public void start(String key) {
        if (enabled) {
            this.startTimes.put(key, System.currentTimeMillis());
        }
    }
    
    /**
     * A stop without a matching start is ignored. A repeated start overwrites the earlier stamp,
     * and a new duration replaces the last one stored for that key.
     */
    public void stop(String key) {
        if (enabled) {
            Long start = this.startTimes.get(key);
            if (start != null) {
                long duration = System.currentTimeMillis() - start;
                this.durations.put(key, duration);
                this.startTimes.remove(key);
            }
        }
    }
    
    public Map<String, Long> getDurations() {
        return this.durations;
    }
    
    public void clear() {
        if (enabled) {
            this.durations.clear();
            this.startTimes.clear();
        }
    }
}
