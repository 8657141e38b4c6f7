// Stand-in for the GL engine's holder of a shared EGL context.
package unnamed;

/** Stands in for the GL engine's holder of the EGL context that other threads share. */
public class EglContextHolder {
}
