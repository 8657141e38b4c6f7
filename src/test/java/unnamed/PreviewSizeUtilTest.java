/*
 * Checks that resolvePreviewSize picks a different size from the same three candidates depending
 * on free storage, which is set through ShadowStatFs for the data and external storage
 * directories.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.renvozo.library.camera.MTCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewSizeUtilTest {
    @Test
    public void lowStorageLooksPastTheTargetArea() {
        List<MTCamera.p> sizes = Arrays.asList(new MTCamera.p(960, 540), new MTCamera.p(1280, 720), new MTCamera.p(640, 480));
        // No free space: the 864x480 target sets both 16:9 sizes aside, and the last of them wins.
        assertEquals(new MTCamera.p(1280, 720), PreviewSizeUtil.INSTANCE.resolvePreviewSize(sizes));
        for (String dir : new String[]{Environment.getDataDirectory().getPath(), Environment.getExternalStorageDirectory().getPath()}) {
            // Each directory gets 1,000,000 blocks with 500,000 free and 500,000 available, so
            // free space is no longer zero and 960x540 is chosen instead.
            ShadowStatFs.registerStats(dir, 1_000_000, 500_000, 500_000);
        }
        assertEquals(new MTCamera.p(960, 540), PreviewSizeUtil.INSTANCE.resolvePreviewSize(sizes));
    }
}
