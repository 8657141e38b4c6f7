package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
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
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;
import com.renvozo.library.account.photocrop.AccountSdkPhotoCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Commands of the account page that open a camera, the album or a picker, and answer the page. */
@RunWith(RobolectricTestRunner.class)
public class AccountWebPageTest {
    private AccountSdkWebViewActivity page;
    private WebView view;

    private static void await(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 500 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(check.call());
    }

    @Before
    public void openAccountPage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountHelper.INSTANCE.init();
        await(() -> AppContext.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", 0)
                .getInt("PREFERENCES_DATA_VERSION", 0) == 2501);
        Activity host = Robolectric.setupActivity(Activity.class);
        MTAccount.loginBySms(host);
        page = Robolectric.buildActivity(AccountSdkWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        AccountWebFragment fragment = (AccountWebFragment) page.getSupportFragmentManager().findFragmentByTag(AccountWebFragment.TAG);
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        view = (WebView) fragment.webView.getView();
    }

    /** The page sends the command, then answers the bridge's request for its params. */
    private void command(String url, String params) {
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        String ask = shadowOf(view).getLastEvaluatedJavascript();
        String key = ask.substring(ask.indexOf('\'') + 1, ask.indexOf("',"));
        shadowOf(view).getWebChromeClient().onJsPrompt(view, null, key, params, new JsPromptResult(r -> { }));
    }

    private Intent started() {
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    @Test
    public void idCardCommandOpensTheCardCameraWhosePictureReachesTheConfirmScreen() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ((ConditionVariable) ReflectionHelpers.getStaticField(CameraController2.class, "cameraClosed")).open();
        command("mtcommand://openCamera?handler=9", "{\"type\":\"idcard-front\"}");
        Intent open = started();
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

    @Test
    public void pickedAvatarIsCroppedToTheCropPathAndSentToThePage() throws Exception {
        command("mtcommand://openAlbum?handler=7", "{}");
        Intent pick = started();
        File image = File.createTempFile("avatar", ".jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AccountSdkPhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        AccountSdkPhotoCropActivity cropper = Robolectric.buildActivity(AccountSdkPhotoCropActivity.class, crop).setup().get();
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        Thread.sleep(600); // past the screen's guard against fast taps
        cropper.findViewById(R.id.account_crop_sure).performClick();
        await(cropper::isFinishing);

        File cropped = new File(PhotoCropPaths.getCropPhotoPath());
        assertTrue(cropped.length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("WebviewJsBridge.postMessage({handler: \"7\""));
    }

    @Test
    public void dateAndCallingCodePickersAnswerThePage() throws Exception {
        command("mtcommand://accountSelectDate?handler=d1", "{\"date\":\"1990-05-06\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Select_Date_Submit).performClick();
        assertEquals("javascript:WebviewJsBridge.postMessage({handler: 'd1',data: {date:'1990-05-06'}});",
                shadowOf(view).getLastLoadedUrl());

        command("mtcommand://accountSelectCountryCallingCodes?handler=c1", "{\"country\":\"86\"}");
        Intent codes = started();
        assertEquals(AccountSdkMobilePhoneCodeActivity.class.getName(), codes.getComponent().getClassName());
        shadowOf(page).receiveResult(codes, Activity.RESULT_OK,
                new Intent().putExtra("MOBILE_CODE_BEAN", new AccountSdkMobileCodeBean("Japan", "81")));
        assertEquals("javascript:WebviewJsBridge.postMessage({handler: 'c1',data: {\"country\":81}});",
                shadowOf(view).getLastLoadedUrl());
    }
}
