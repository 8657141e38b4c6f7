/*
 * Base Frame that holds a timestamp, which stays -1 until something sets it, and a callback, and
 * reports no payload; subclasses supply the rest.
 */
package unnamed;

abstract class AbstractFrame implements Frame {
    long timestamp = -1L;
    protected Frame.Callback2 callback;

    AbstractFrame() {
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public Object getPayload() {
        return null;
    }

    public Frame.Callback2 getCallback() {
        return this.callback;
    }

    @Override
    public void setCallback(Frame.Callback2 callback) {
        this.callback = callback;
    }
}
