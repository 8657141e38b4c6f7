package unnamed;

/** The package that holds the SNS library's platform folders (Weixin, Tencent, SinaWeibo). */
public class PackageUtils {
    public static String getPackageName() {
        // A fixed name, not the running app's own package.
        return "com.renvozo.libmtsns";
    }
}
