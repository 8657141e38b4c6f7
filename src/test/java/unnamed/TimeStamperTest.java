/*
 * Checks the two timestamp remappers used in recording: one bends times along a Bezier curve
 * inside a fixed window, and the other drops configured time ranges and closes the gaps they
 * leave. Stamps are in microseconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimeStamperTest {
    @Test
    public void interpolatedStamperRemapsOnlyWithinItsLength() {
        // Argument 2 gives a 2-second window (0 to 2_000_000); with no curve set yet, stamp
        // returns its input unchanged.
        InterpolatedTimeStamper stamper = new InterpolatedTimeStamper(2);
        assertEquals(1_000_000L, stamper.stamp(1_000_000L));
        stamper.setBezierInterpolator(0.42f, 0f, 1f, 1f);
        // Ease-in: half the span maps to about 0.315 of it.
        assertEquals(630_000L, stamper.stamp(1_000_000L), 10_000L);
        // 3_000_000 lies past the 2-second window, so it is not remapped even with the curve set.
        assertEquals(3_000_000L, stamper.stamp(3_000_000L));
    }

    @Test
    public void skipStamperDropsRangesAndShiftsLaterTimes() {
        // The ranges are given in seconds, so 1 to 2 s and 3 to 4 s are dropped.
        SkipTimeStamper stamper = new SkipTimeStamper(new ArrayList<>(Arrays.asList(
                new MTVideoRecorder.SkipTimeValue(1, 2), new MTVideoRecorder.SkipTimeValue(3, 4))));
        assertTrue(stamper.shouldRecord(500_000L));
        assertFalse(stamper.shouldRecord(1_500_000L));
        assertTrue(stamper.shouldRecord(2_500_000L));
        // 2.5 s follows one dropped second and maps to 1.5 s; 5 s follows both ranges and maps to
        // 3 s.
        assertEquals(1_500_000L, stamper.stamp(2_500_000L));
        assertTrue(stamper.shouldRecord(5_000_000L));
        assertEquals(3_000_000L, stamper.stamp(5_000_000L));
    }
}
