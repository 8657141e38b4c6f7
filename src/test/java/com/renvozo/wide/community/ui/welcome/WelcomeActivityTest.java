/*
 * Tests of the welcome flow around the startup screen. `startupHandsTo` launches `StartupActivity`
 * from the package's launch intent, advances the main looper 1.1 seconds, and returns whichever
 * activity it started. On a first run that is the welcome screen. Once the welcome is marked
 * shown, by skipping or by touching the player after playback ends, startup goes to the feed
 * instead.
 */
package com.renvozo.wide.community.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.community.ui.feed.FeedActivity;
import com.renvozo.wide.ui.main.StartupActivity;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AppConfigure;
import unnamed.AvPlayer;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        Mp4Info.install();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent startupHandsTo() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launch).setup();
        // Advancing the looper clock 1.1 seconds runs any hand-off posted with a delay up to that
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunStartupOpensWelcome() {
        assertEquals(WelcomeActivity.class.getName(), startupHandsTo().getComponent().getClassName());
    }

    @Test
    public void skipMarksWelcomeShownSoTheNextStartGoesOnToTheCommunity() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.onClick(welcome.findViewById(R.id.tv_skip_welcome_community));
        assertTrue(welcome.isFinishing());
        assertTrue(AppConfigure.Companion.isWelcomeShown());
        // Drops the intent the skip itself started, so the next one read comes from the startup
        // screen.
        shadowOf(app).clearNextStartedActivities();
        Intent next = startupHandsTo();
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void progressJumpingPast93ToTheEndStillLetsATouchLeave() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Reflection reaches the private `playerCallback` so the test can feed progress without
        // real playback.
        Field field = WelcomeActivity.class.getDeclaredField("playerCallback");
        field.setAccessible(true);
        AvPlayer.EmptyPlayerListener callback = (AvPlayer.EmptyPlayerListener) field.get(welcome);
        // Progress jumps from 90 straight to 100, never reporting a value between such as 93, and
        // a touch must still leave the screen.
        callback.onProgress(90, 900);
        callback.onProgress(100, 1000);
        long now = SystemClock.uptimeMillis();
        // A single `ACTION_DOWN` at (1, 1) on the player view is enough to finish the screen.
        welcome.findViewById(R.id.trv_player_welcome_community)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(welcome.isFinishing());
        assertTrue(AppConfigure.Companion.isWelcomeShown());
    }
}
