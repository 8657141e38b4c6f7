/*
 * Contract for a producer of frames that can be started, paused, reset, seeked and polled.
 */
package unnamed;

/**
 * Source of frames.
 */

public interface FrameSource {
    public void start();

    public boolean seekTo(long pos);

    public void pause();

    public void reset();

    public boolean isEnded();

    public Frame getFrame();
}
