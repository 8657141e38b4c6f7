package unnamed;

/** Stands in for the GL engine's holder of the EGL context that other threads share. */
public class EglContextHolder {
}
