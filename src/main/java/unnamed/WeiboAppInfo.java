/*
 * Holds what WeiboAppLocator reads from the package manager; isValid rejects a null package name
 * or a version code below one.
 */
package unnamed;

/** The installed Weibo app's package and version. */
public class WeiboAppInfo {
    private final String packageName;
    private final int versionCode;

    public WeiboAppInfo(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public boolean isValid() {
        return packageName != null && versionCode > 0;
    }
}
