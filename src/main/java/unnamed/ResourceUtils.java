package unnamed;

/**
 * Reads the application's resources.
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return AppContext.getApplication().getString(resId);
    }
}
