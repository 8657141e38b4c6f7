// Stand-in for the camera library's frame counter.
package unnamed;

/** Stands in for the camera library's frame counter. */
public class FrameCounter {
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public void reset() {
        count = 0;
    }
}
