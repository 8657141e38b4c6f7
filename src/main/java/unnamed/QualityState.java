/*
 * Per-source error, speed and slow-sample counters with a speed meter; QualitySelector reads and
 * writes the fields directly.
 */
package unnamed;

public class QualityState
{
    public int errorCount;
    public int speedLevel;
    public int slowCount;
    public SpeedMeter2 speedMeter;

    public QualityState()
    {
        this.errorCount = 0;
        this.speedLevel = 0;
        this.slowCount = 0;
        this.speedMeter = new SpeedMeter2();
    }
}
