/*
 * Checks how PermissionRequester handles the result of a camera permission request: a grant calls
 * the grant callback, a refusal shows a dialog, and a result carrying another request code does
 * nothing. setUp builds a fresh activity and requester, counts grant callbacks in granted and
 * issues the request. Each test then sets the shadow permission state and feeds a result back
 * through answer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import java.util.Arrays;
import java.util.List;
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
    /**
     * Incremented by the grant callback; it stays 0 when no grant is reported.
     */
    private int granted;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        requester = new PermissionRequester(activity);
        requester.setGrantCallback(() -> granted++);
        requester.requestPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Answers the system request the way the device now stands, through the requester; as on a
     * device, a permission that the manifest does not declare is refused at once.
     */
    private void answer(int requestCode) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        List<String> declared = Arrays.asList(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Declared and currently granted gives PERMISSION_GRANTED, and anything else gives
            // PERMISSION_DENIED.
            results[i] = declared.contains(request.requestedPermissions[i])
                    ? activity.checkSelfPermission(request.requestedPermissions[i]) : PackageManager.PERMISSION_DENIED;
        }
        // The request code is a parameter, so a test can send one that does not match the request.
        requester.onRequestPermissionsResult(requestCode, request.requestedPermissions, results);
    }

    @Test
    public void grantReachesTheGrantCallback() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, granted);
        // A grant must not open any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusalShowsTheSettingsDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        answer(shadowOf(activity).getLastRequestedPermission().requestCode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, granted);
    }

    @Test
    public void resultsForAnotherRequestCodeAreIgnored() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Adding 1000 gives a code the requester did not issue; even with the permission granted,
        // neither the callback nor a dialog may follow.
        answer(shadowOf(activity).getLastRequestedPermission().requestCode + 1000);
        assertEquals(0, granted);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
