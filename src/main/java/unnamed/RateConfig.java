/*
 * Supplies bitrate limits and per-URL bitrate lists used when filtering dispatch candidates.
 */
package unnamed;

public interface RateConfig{
    int[] getBitratesFor(String url);

    int getMaxBitrate();

    int getDefaultBitrate();
    
    static class RateState{
        int rate;
        long startTime;
        long endTime;
    }

}
