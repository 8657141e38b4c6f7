package unnamed;

/**
 * Device orientation detection; the camera screens only take its listener.
 */
public class OrientationDetector {
    /** Detection started a(), the orientation status a(status), detection stopped b(). */
    public interface OrientationListener {
        void a();

        void a(int status);

        void b();
    }
}
