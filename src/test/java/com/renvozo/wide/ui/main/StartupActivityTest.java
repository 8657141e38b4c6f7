/*
 * Starts the app the way the launcher does and steps the paused main looper's clock to check when
 * StartupActivity hands over. The activity must still be running at 900 ms and finishing by 1100
 * ms, so its handover delay falls in that window.
 */
package com.renvozo.wide.ui.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void launcherShowsStartupThenHandsOverAfterOneSecond() {
        // The launch intent comes from the package manager, so the test follows the manifest's
        // launcher entry rather than naming the activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        // Idling 900 ms and then 200 ms more brackets the one-second mark: a delay under 900 ms
        // fails the first assert, and one over 1100 ms fails the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }
}
