// Stand-in for the GL library's frame.
package unnamed;

/** Stands in for the GL library's frame: a time stamp, a payload and a callback for its release. */
public interface Frame {
    long getTimestamp();

    Object getPayload();

    void setCallback(Callback2 callback);

    interface Callback2 {
    }
}
