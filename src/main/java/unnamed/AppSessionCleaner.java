package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * The SNS platform manager (also called PlatformManager): hands activity results to the share and
 * login platforms and releases them with their activity. No platform is in the build yet, so there
 * is nothing to hand on or release.
 */
public class AppSessionCleaner {

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void cleanUp(Activity activity) {
    }
}
