package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeStamperTest {
    @Test
    public void interpolatedStamperRemapsOnlyWithinItsLength() {
        InterpolatedTimeStamper stamper = new InterpolatedTimeStamper(2);
        assertEquals(1_000_000L, stamper.stamp(1_000_000L));
        stamper.setBezierInterpolator(0.42f, 0f, 1f, 1f);
        // Ease-in: half the span maps to about 0.315 of it.
        assertEquals(630_000L, stamper.stamp(1_000_000L), 10_000L);
        assertEquals(3_000_000L, stamper.stamp(3_000_000L));
    }
}
