/*
 * Lets subclasses supply a native shader factory as a long handle.
 */
package unnamed;

public abstract class PlaybackPolicy {
    public abstract long createShaderFactory();
}
