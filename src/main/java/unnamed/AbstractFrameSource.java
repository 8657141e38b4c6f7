/*
 * Gives FrameSource implementations default behaviour: start, pause and reset do nothing, seekTo
 * reports failure, isEnded is false and getFrame returns null. It also keeps four colour channel
 * sizes that default to 8, frame dimensions and enabled and ready flags for subclasses.
 */
package unnamed;

/**
 * Base frame source with empty default implementations.
 */

abstract class AbstractFrameSource implements FrameSource {
    int redSize = 8;
    int greenSize = 8;
    int blueSize = 8;
    int alphaSize = 8;
    int width = -1;
    int height = -1;
    protected boolean enabled = false;
    protected boolean ready = false;

    AbstractFrameSource() {
    }

    /**
     * Both dimensions must be positive, otherwise IllegalArgumentException is thrown; the
     * no-argument constructor leaves them at -1.
     */
    public AbstractFrameSource(int width, int height) {
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        } else {
            throw new IllegalArgumentException();
        }
    }

    protected abstract void reportError(String message);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void start() {
    }

    @Override
    public boolean seekTo(long timestampUs) {
        return false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isEnded() {
        return false;
    }

    @Override
    public Frame getFrame() {
        return null;
    }
}
