// Stand-in for the mtmvcore GL host's frame limiter: limit() sleeps so frames come at most fps a second.
package unnamed;

public class FpsLimiter {
    private long frameNanos;
    private long last;

    public FpsLimiter(float fps) {
        setFps(fps);
    }

    public void setFps(float fps) {
        frameNanos = (long) (1e9 / fps);
    }

    public void reset() {
        last = 0;
    }

    public void limit() {
        long wait = last + frameNanos - System.nanoTime();
        if (last != 0 && wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        last = System.nanoTime();
    }
}
