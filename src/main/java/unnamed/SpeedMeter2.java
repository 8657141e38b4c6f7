/*
 * Accumulates bytes and milliseconds across samples and reports an average once the total time
 * exceeds an interval, 1000 ms by default, then starts over.
 */
package unnamed;

public class SpeedMeter2
{
    private int bytes;
    private long elapsedMillis;
    private int minIntervalMillis;

    public SpeedMeter2(int intervalMs)
    {
        bytes = 0;
        elapsedMillis = 0;
        minIntervalMillis = 1000;
        minIntervalMillis = intervalMs;
    }

    public SpeedMeter2()
    {
        this(DEFAULT_MIN_INTERVAL);
    }

    public int addSample(int currentBytes, long durationMs)
    {
        bytes += currentBytes;
        elapsedMillis += durationMs;
        // The test is strictly greater: e.g. samples of 600 ms and 500 ms report at 1100 ms; -1
        // means no report yet.
        if (elapsedMillis > minIntervalMillis)
        {
            int avgSpeed = JsonUtils.ratioPercent(bytes, elapsedMillis);
            Logger7.verbose("downloadSpeed " + bytes + " " + elapsedMillis + " " + avgSpeed);
            elapsedMillis = 0;
            bytes = 0;
            return avgSpeed;
        }
        return -1;
    }

    private static final int DEFAULT_MIN_INTERVAL = 1000;
}
