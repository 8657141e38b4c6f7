package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private FragmentActivity activity;
    private PermissionRequester requester;
    private int granted;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        requester = new PermissionRequester(activity);
        requester.setGrantCallback(() -> granted++);
        requester.requestPermissions(Manifest.permission.CAMERA);
    }

    /** Answers the system request the way the device now stands, through the requester. */
    private void answer(int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        requester.onRequestPermissionsResult(requestCode, request.requestedPermissions, results);
    }

    @Test
    public void grantReachesTheGrantCallback() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, granted);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusalShowsTheSettingsDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        answer(shadowOf(activity).getLastRequestedPermission().requestCode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, granted);
    }

    @Test
    public void resultsForAnotherRequestCodeAreIgnored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(shadowOf(activity).getLastRequestedPermission().requestCode + 1000);
        assertEquals(0, granted);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
