// Stand-in for the camera library's preview frame listener (the recorder's time stamper).
package unnamed;

/**
 * Stands in for the camera library's preview frame listener: the recorder's time stamper, which
 * says whether a frame at a time (us) is recorded and what time stamp it gets.
 */
public abstract class PreviewFrameListener {
    public boolean shouldRecord(long timeUs) {
        return true;
    }

    public abstract long stamp(long timeUs);
}
