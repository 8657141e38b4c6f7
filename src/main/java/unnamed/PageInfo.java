package unnamed;

import android.content.Intent;

/**
 * A page (activity) as the SDK names it.
 */
public class PageInfo {
    /**
     * Key for per-page records such as page start times. name may be null.
     */
    final int hashCode;
    final String name;
    Intent intent;

    PageInfo(int hashCode, String name, Intent intent) {
        this.hashCode = hashCode;
        this.name = name;
        this.intent = intent;
    }

    void updateIntent(Intent intent) {
        this.intent = intent;
    }
}
