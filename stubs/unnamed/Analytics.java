package unnamed;

import java.util.UUID;

/**
 * Stands in for Analytics.getGid of the analytics SDK (unnamed/Analytics.java, issue 25) until that
 * file comes into the build; then this file goes. The gid is made once per process.
 */
public class Analytics {
    private static final String GID = UUID.randomUUID().toString();

    public static String getGid() {
        return GID;
    }
}
