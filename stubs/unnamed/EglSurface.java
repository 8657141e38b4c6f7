// Stand-in for the GL engine's EGL window surface.
package unnamed;

/** Stands in for the GL engine's EGL window surface, the render target an engine draws to. */
public class EglSurface {
}
