package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkActivityClickTest {

    @Test
    public void fastClicksExtendTheWindowOnlyThroughIsWithinInterval() throws Exception {
        FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).get();
        // The first call returns false, accepting the click, and sets the timestamp that
        // isFastClick then measures against.
        assertFalse(activity.checkAndUpdateInterval(0));
        assertTrue(activity.isFastClick());
        // a rejected click leaves the timestamp, so the window ends 250 ms after the accepted one
        Thread.sleep(150);
        assertTrue(activity.checkAndUpdateInterval(250));
        Thread.sleep(150);
        assertFalse(activity.checkAndUpdateInterval(250));
        // isWithinInterval moves the timestamp on every call, even when it reports a fast click
        Thread.sleep(150);
        assertTrue(activity.isWithinInterval(250));
        Thread.sleep(150);
        // This is 300 ms after the last accepted click, yet still fast, because the call above
        // moved the timestamp.
        assertTrue(activity.isWithinInterval(250));
    }
}
