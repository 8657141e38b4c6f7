package unnamed;

/**
 * Reads the application's resources.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }

    public static int getColor(int resId) {
        return AppContext.getContext().getResources().getColor(resId);
    }
}
