package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.camera.activity.AccountCameraConfirmActivity;
import com.renvozo.library.account.camera.activity.AccountSdkCameraActivity;
import com.renvozo.library.account.open.MTAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account page's openCamera for an ID card opens the card camera; its picture goes to the confirm screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountCardCameraTest {
    private static void await(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 500 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(check.call());
    }

    @Test
    public void idCardCommandOpensTheCardCameraWhosePictureReachesTheConfirmScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ((ConditionVariable) ReflectionHelpers.getStaticField(CameraController2.class, "cameraClosed")).open();
        AccountHelper.INSTANCE.init();
        await(() -> AppContext.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", 0)
                .getInt("PREFERENCES_DATA_VERSION", 0) == 2501);

        Activity host = Robolectric.setupActivity(Activity.class);
        MTAccount.loginBySms(host);
        AccountSdkWebViewActivity page = Robolectric.buildActivity(AccountSdkWebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        AccountWebFragment fragment = (AccountWebFragment) page.getSupportFragmentManager().findFragmentByTag(AccountWebFragment.TAG);
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        WebView view = (WebView) fragment.webView.getView();
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mtcommand://openCamera?handler=9"));
        shadowOf(view).getWebChromeClient().onJsPrompt(view, null, "MTJs:result:1", "{\"type\":\"idcard-front\"}",
                new JsPromptResult(r -> { }));

        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AccountSdkCameraActivity.class.getName(), open.getComponent().getClassName());
        AccountSdkCameraActivity camera = Robolectric.buildActivity(AccountSdkCameraActivity.class, open).setup().get();
        assertTrue(camera.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AccountCardCameraFragment);
        SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.account_camera_layout)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertEquals(View.VISIBLE, camera.findViewById(R.id.account_camera_card_v).getVisibility());
        await(() -> camera.findViewById(R.id.account_camera_cover_v).getVisibility() == View.GONE);

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        camera.findViewById(R.id.account_camera_take_iv).performClick();
        await(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(camera).getNextStartedActivity();
        assertEquals(AccountCameraConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(BitmapUtils.isBitmapValid(CapturedImageHolder.getInstance().getBitmap()));
    }
}
