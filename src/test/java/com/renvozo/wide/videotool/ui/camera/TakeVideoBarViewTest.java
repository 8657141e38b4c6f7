/*
 * Tests TakeVideoBarView on its own, without an activity. Each test builds a bar with a 20,000 ms
 * total, lays it out at 1000 by 10 pixels, and feeds sections through startSection, onTimeTick and
 * stopCurrentSection as the recorder would. A take controller that ignores all other callbacks
 * copies the least-limit callback into leastLit, which the drawing test reads.
 */
package com.renvozo.wide.videotool.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvozo.wide.videotool.model.SpeedMode;
import com.renvozo.wide.videotool.ui.camera.widget.TakeVideoBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import unnamed.CameraBindingAdapters;

@RunWith(RobolectricTestRunner.class)
public class TakeVideoBarViewTest {
    private TakeVideoBarView bar;
    /**
     * A one-element array, so the anonymous controller can write the flag the tests read.
     */
    private final boolean[] leastLit = new boolean[1];

    @Before
    public void setUp() {
        bar = new TakeVideoBarView(RuntimeEnvironment.getApplication());
        bar.setTotalTime(20000);
        bar.setITakeController(new TakeVideoBarView.NoOpTakeController() {
            @Override
            public void onLeastLimitChanged(boolean reached) {
                leastLit[0] = reached;
            }
        });
        // The bar is fixed at 1000 px wide, so the 20,000 ms total maps to 20 ms per pixel.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 10);
    }

    /** Records one section from the recorder's ticks of recorded time. */
    private void record(long... ticks) {
        // The last tick is the section's length: record(500, 1500) gives a 1500 ms section, as the
        // list check in the first test shows.
        bar.startSection();
        for (long t : ticks) bar.onTimeTick(t);
        bar.stopCurrentSection(false, true);
    }

    @Test
    public void sectionsCountTowardTwoSecondLeastAndTwentySecondMax() {
        // One 1500 ms section stays under the least limit. Adding 700 ms makes 2200 ms, which
        // passes it, while the 20 s maximum is still far off.
        record(500, 1500);
        assertFalse(bar.isLeastLimitReached());
        record(700);
        assertEquals(Arrays.asList(1500L, 700L), bar.getSelectionList());
        assertTrue(bar.isLeastLimitReached());
        assertFalse(bar.isMaxReached());
        // 1500 + 700 + 17800 = 20000 ms, exactly the total, so the maximum is reached with nothing
        // left.
        record(9000, 17800);
        assertTrue(bar.isMaxReached());
        assertEquals(0, bar.getRemainDuration());
    }

    @Test
    public void deletingTakesTwoStepsAndRemovesOnlyTheLastSection() {
        // Sections of 3000 and 1200 ms. The first delete leaves the count at 2, and the second
        // removes the 1200 ms section, leaving 3000 ms.
        record(3000);
        record(1200);
        bar.deleteLastSection();
        assertEquals(2, bar.getCurrentVideoSectionCount());
        bar.deleteLastSection();
        assertEquals(Arrays.asList(3000L), bar.getSelectionList());
        assertEquals(3000, bar.getCurrentVideoDuration());
    }

    @Test
    public void slowSpeedMovesTheBarFourTimesFasterThanTheClock() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888));
        // At slow speed, 600 ms of clock counts four times over, as 2400 ms, which passes the 2000
        // ms least limit that 600 ms at normal speed would not. The draw after advancing the clock
        // must therefore fire the callback.
        CameraBindingAdapters.setVideoRate(bar, SpeedMode.Slow.getValue());
        bar.draw(canvas);
        bar.startSection();
        bar.onTimeTick(5000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        bar.draw(canvas);
        assertTrue(leastLit[0]);
    }
}
