/*
 * Drives the account SDK's web page as the page script would. command gives an mtcommand url to
 * the page's web view client, reads the key of the bridge's request for params from the last
 * evaluated script, and answers through the chrome client's prompt. openAccountPage gives each
 * test a fresh EventBus, initialises the SDK, opens the SMS sign-in page and waits for the
 * fragment's background work, and only then subscribes the test to every posted event. The tests
 * check the answers through the last loaded or evaluated script, started activities, account state
 * and events. tearDown unregisters the test and clears any callback a test installed.
 */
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
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.city.activity.AccountSdkChooseCityActivity;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.library.account.camera.activity.AccountCameraConfirmActivity;
import com.renvozo.library.account.camera.activity.AccountSdkCameraActivity;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.photocrop.AccountSdkPhotoCropActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Commands of the account page, fed as the page sends them: each reaches its handler and answers the page or does its effect. */
@RunWith(RobolectricTestRunner.class)
public class AccountWebPageTest {
    /**
     * Kept so that a test can recreate the page, as on a configuration change.
     */
    private ActivityController<AccountSdkWebViewActivity> controller;
    private AccountSdkWebViewActivity page;
    private WebView view;
    /**
     * Every event posted while the test is registered, in order; event looks up the newest one of
     * a type.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** The last posted event of the type. */
    private <T> T event(Class<T> type) {
        // Walks from the end so that the newest match wins; if no event of the type was posted,
        // the test fails with the type's name.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Up to 500 polls, running the main looper and then sleeping 20 ms, about ten seconds in all;
     * the final call fails the test if the check still does not hold.
     */
    private static void await(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 500 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(check.call());
    }

    @Before
    public void openAccountPage() throws Exception {
        // screens an earlier test left open stay subscribed to the shared bus (a sign-in screen
        // closes the page on each sign-in): this page starts with a bus of its own
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera and storage permissions are granted up front, so the camera and album commands do
        // not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountHelper.INSTANCE.init();
        await(() -> AppContext.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", 0)
                .getInt("PREFERENCES_DATA_VERSION", 0) == 2501);
        Activity host = Robolectric.setupActivity(Activity.class);
        // SMS sign-in opens the account web page; the page is built from the intent the host
        // recorded.
        MTAccount.loginBySms(host);
        controller = Robolectric.buildActivity(AccountSdkWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        page = controller.get();
        AccountWebFragment fragment = (AccountWebFragment) page.getSupportFragmentManager().findFragmentByTag(AccountWebFragment.TAG);
        // Waits for the fragment's background tasks, then takes the underlying WebView, whose
        // shadow sees both the commands and the page's answers.
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        view = (WebView) fragment.webView.getView();
        // Registered last, so that only events posted after the page is open are collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The callback is a static field, so clearing it keeps one test's callback out of the
        // next.
        ReflectionHelpers.setStaticField(AccountSdk.class, "accountCallback", null);
    }

    /** The page sends the command, then answers the bridge's request for its params (if it has any). */
    private void command(String url, String params) {
        // The client must claim the url; a false return fails the test.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        if (params == null) {
            return;
        }
        // The bridge's request script carries the key as its first quoted string, which is taken
        // between the first single quote and the next quote-comma pair.
        String ask = shadowOf(view).getLastEvaluatedJavascript();
        String key = ask.substring(ask.indexOf('\'') + 1, ask.indexOf("',"));
        // Answering the prompt under that key hands the params JSON to the command; the result's
        // own callback does nothing.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, null, key, params, new JsPromptResult(r -> { }));
    }

    private Intent started() {
        // Commands that open a screen start it for a result from the page.
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    @Test
    public void idCardCommandOpensTheCardCameraWhosePictureReachesTheConfirmScreen() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera at index 0 is registered for the card camera to open.
        ShadowCamera.addCameraInfo(0, back);
        ((ConditionVariable) ReflectionHelpers.getStaticField(CameraController2.class, "cameraClosed")).open();
        // The idcard-front type is what selects the card camera fragment.
        command("mtcommand://openCamera?handler=9", "{\"type\":\"idcard-front\"}");
        Intent open = started();
        assertEquals(AccountSdkCameraActivity.class.getName(), open.getComponent().getClassName());
        AccountSdkCameraActivity camera = Robolectric.buildActivity(AccountSdkCameraActivity.class, open).setup().get();
        assertTrue(camera.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AccountCardCameraFragment);
        SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.account_camera_layout)).getChildAt(0);
        // Each registered holder callback is told that the surface was created, as a real surface
        // would report.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertEquals(View.VISIBLE, camera.findViewById(R.id.account_camera_card_v).getVisibility());
        // The card frame is visible at once, while the cover is hidden only later, so that is
        // awaited.
        await(() -> camera.findViewById(R.id.account_camera_cover_v).getVisibility() == View.GONE);

        // Clears earlier starts, so the next started activity seen is the confirm screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        camera.findViewById(R.id.account_camera_take_iv).performClick();
        await(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(camera).getNextStartedActivity();
        assertEquals(AccountCameraConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The taken picture is handed over through the shared holder, where it must be a valid
        // bitmap.
        assertTrue(BitmapUtils.isBitmapValid(CapturedImageHolder.getInstance().getBitmap()));
    }

    @Test
    public void pickedAvatarIsCroppedToTheCropPathAndSentToThePage() throws Exception {
        command("mtcommand://openAlbum?handler=7", "{}");
        Intent pick = started();
        // A three-byte file serves as the picked image; the album result carries its file uri.
        File image = File.createTempFile("avatar", ".jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The page answers the pick by starting the crop screen for a result.
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AccountSdkPhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        AccountSdkPhotoCropActivity cropper = Robolectric.buildActivity(AccountSdkPhotoCropActivity.class, crop).setup().get();
        // Waits for the crop screen's background loading to finish before tapping.
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // the screen's guard against fast taps keeps its last tap in a static, on the clock of the
        // test that tapped: an earlier test's tap would swallow this one
        ReflectionHelpers.setStaticField(BaseAccountSdkActivity.class, "lastActionTime", 0L);
        cropper.findViewById(R.id.account_crop_sure).performClick();
        await(cropper::isFinishing);

        // The crop is written to the fixed crop path, which must be non-empty afterwards.
        File cropped = new File(PhotoCropPaths.getCropPhotoPath());
        assertTrue(cropped.length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Handing the crop result back to the page makes it post to the bridge under the album
        // command's handler 7.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("WebviewJsBridge.postMessage({handler: \"7\""));
    }

    @Test
    public void dateAndCallingCodePickersAnswerThePage() throws Exception {
        command("mtcommand://accountSelectDate?handler=d1", "{\"date\":\"1990-05-06\"}");
        // The date command shows a dialog; submitting it answers the page with the date it sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Select_Date_Submit).performClick();
        assertEquals("javascript:WebviewJsBridge.postMessage({handler: 'd1',data: {date:'1990-05-06'}});",
                shadowOf(view).getLastLoadedUrl());

        command("mtcommand://accountSelectCountryCallingCodes?handler=c1", "{\"country\":\"86\"}");
        Intent codes = started();
        assertEquals(AccountSdkMobilePhoneCodeActivity.class.getName(), codes.getComponent().getClassName());
        // The picked code 81 goes back under country as a number, not a string.
        shadowOf(page).receiveResult(codes, Activity.RESULT_OK,
                new Intent().putExtra("MOBILE_CODE_BEAN", new AccountSdkMobileCodeBean("Japan", "81")));
        assertEquals("javascript:WebviewJsBridge.postMessage({handler: 'c1',data: {\"country\":81}});",
                shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Builds accountLoginConnect params for uid: the token at-uid, expiring an hour ahead, with
     * uid given both as uid and as the user's id.
     */
    private static String signIn(String uid) {
        return "{\"type\":\"1\",\"data\":{\"access_token\":\"at-" + uid + "\",\"expires_at\":"
                + (System.currentTimeMillis() / 1000 + 3600) + ",\"platform\":\"weixin\",\"uid\":\"" + uid + "\",\"user\":{\"id\":\"" + uid + "\"}}}";
    }

    @Test
    public void accountCommandsReachTheirHandlersAndAnswerThePage() throws Exception {
        List<AccountSdkPlatform> auth = new ArrayList<>();
        // The auth command hands off to the SDK's static callback, which is replaced here to
        // collect the platform of each call.
        ReflectionHelpers.setStaticField(AccountSdk.class, "accountCallback", new MTAccount.WebViewCallback() {
            @Override
            public void onPageReady(Activity activity, CommonWebView webView, AccountSdkPlatform platform, int code) {
                auth.add(platform);
            }
        });
        command("mtcommand://accountLoginAuth?handler=a1", "{\"type\":\"wechat\",\"action\":\"1\"}");
        command("mtcommand://accountLoginAuth?handler=a2", "{\"type\":\"qq\"}");
        // wechat and qq map to their platforms, in the order the commands were sent.
        assertEquals(Arrays.asList(AccountSdkPlatform.WECHAT, AccountSdkPlatform.QQ), auth);

        command("mtcommand://accountSetWebViewTitle?handler=t1", "{\"text\":\"Accounts\"}");
        command("mtcommand://accountSetTitleBarRightButton?handler=r1", "{\"remove\":\"0\",\"text\":\"Switch\",\"disabled\":\"0\"}");
        // The title changes are posted to the main looper, so it is run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Accounts", ((TextView) page.findViewById(R.id.tvw_title)).getText().toString());
        TextView right = page.findViewById(R.id.tvw_right_title);
        assertEquals("Switch", right.getText().toString());
        // Tapping the right button answers its command's handler r1 with empty data.
        right.performClick();
        assertEquals("javascript:WebviewJsBridge.postMessage({handler: 'r1',data: {}});", shadowOf(view).getLastLoadedUrl());
        // a page that sends the flag as a JSON boolean gets the enabled (dark) button
        command("mtcommand://accountSetTitleBarRightButton?handler=r2", "{\"remove\":\"0\",\"text\":\"Done\",\"disabled\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Done", right.getText().toString());
        assertEquals(page.getResources().getColor(R.color.color333333), right.getCurrentTextColor());

        // two accounts (the second signs in twice and is kept once), then the page switches back
        // to the first account and removes the other
        command("mtcommand://accountLoginConnect?handler=l1", signIn("1"));
        command("mtcommand://accountLoginConnect?handler=l2", signIn("2"));
        command("mtcommand://accountLoginConnect?handler=l3", signIn("2"));
        // The duplicate uid 2 is kept once, so the stored list holds two users.
        assertEquals(2, JsonUtil.fromJsonList(AccountStatistics.getUserInfo(), AccountSdkLoginSuccessBean.class).size());
        // Switching to index 1 makes uid 1's token current.
        command("mtcommand://accountUpdateAccountList?handler=u1", "{\"type\":\"switch\",\"index\":1}");
        assertEquals("at-1", AccountHelper.INSTANCE.getToken());
        // Removing index 1 leaves one stored user.
        command("mtcommand://accountUpdateAccountList?handler=u2", "{\"type\":\"remove\",\"index\":1}");
        assertEquals(1, JsonUtil.fromJsonList(AccountStatistics.getUserInfo(), AccountSdkLoginSuccessBean.class).size());
        // The refreshed token replaces the current one and is also posted in an
        // AccountSwitchEvent.
        command("mtcommand://accountRefreshAccessToken?handler=f1", "{\"data\":{\"access_token\":\"at-3\"}}");
        assertEquals("at-3", AccountHelper.INSTANCE.getToken());
        assertEquals("at-3", event(AccountSwitchEvent.class).loginConnectBean.getAccess_token());

        command("mtcommand://accountSelectRegion?handler=g1", "{\"country\":\"86\"}");
        Intent region = started();
        assertEquals(AccountSdkChooseCityActivity.class.getName(), region.getComponent().getClassName());
        // The region picker is built from the command's intent, and its list starts with China.
        AccountSdkChooseCityActivity picker = Robolectric.buildActivity(AccountSdkChooseCityActivity.class, region).setup().get();
        ListView places = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("China", places.getItemAtPosition(0));
        for (int i = 0; i < places.getCount(); i++) {
            if ("Japan".equals(places.getItemAtPosition(i))) shadowOf(places).performItemClick(i);
        }
        // The picker's result is handed back to the page, which answers g1 with the country's code
        // and name.
        shadowOf(page).receiveResult(region, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("javascript:WebviewJsBridge.postMessage({handler: 'g1',data: {\"country\":\"392\",\"country_str\":\"Japan\"}});", shadowOf(view).getLastLoadedUrl());

        // The notice's code is posted as an event, and the user in its data is added to the
        // history.
        command("mtcommand://accountNotice?handler=n1", "{\"code\":\"5000\",\"data\":{\"id\":\"1\",\"screen_name\":\"Ann\"}}");
        assertEquals("5000", event(AccountNoticeEvent.class).code);
        assertTrue(AccountStatistics.getHistoryUserInfo().contains("Ann"));
        // Unbinding uid 1's weixin account posts the platform and removes that user from the
        // history again.
        command("mtcommand://accountThirdPartyAccountUnbind?handler=b1", "{\"uid\":\"1\",\"type\":\"weixin\"}");
        assertEquals("weixin", event(ThirdPartyAccountUnbindEvent.class).platform);
        assertFalse(AccountStatistics.getHistoryUserInfo().contains("Ann"));
        // Each of these commands posts one event carrying the field that was sent.
        command("mtcommand://accountThirdPartyAccountAuthFailed?handler=x1", "{\"type\":\"weibo\",\"code\":1001}");
        assertEquals(1001, event(ThirdAuthFailedEvent.class).code);
        command("mtcommand://accountSafetyVerifiySubmited?handler=s1", "{\"type\":\"2\"}");
        assertEquals("2", event(SafetyVerifiySubmitedEvent.class).type);
        command("mtcommand://accountOpenZmxy?handler=z1", "{\"biz_no\":\"Z9\"}");
        assertEquals("Z9", event(ZMCertEvent.class).bizNo);

        assertFalse(page.isFinishing());
        // Close takes no params, so command returns right after the client claims the url.
        command("mtcommand://accountCloseWebView", null);
        assertTrue(page.isFinishing());
        // Commands still reach their handlers after the page has begun finishing.
        command("mtcommand://accountSafetyVerified?handler=v1", "{\"type\":\"1\"}");
        assertEquals("1", event(SafetyVerifiedEvent.class).type);
        // Relogin signs the user out and posts a logout event naming the page.
        command("mtcommand://accountRelogin", null);
        assertFalse(AccountHelper.INSTANCE.isLogin());
        assertSame(page, event(AccountLogoutEvent.class).activity);
        // Logout empties the stored user list to [] and posts a finish event for the page.
        command("mtcommand://accountLogout", null);
        assertEquals("[]", AccountStatistics.getUserInfo());
        assertSame(page, event(ActivityFinishEvent.class).activity);
    }

    @Test
    public void recreatedPageKeepsOneWebFragment() {
        // a configuration change (rotation) recreates the page, whose fragment is restored
        page = controller.recreate().get();
        // Counts the web fragments after recreation; any count but 1 fails the test.
        int webFragments = 0;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountWebFragment) webFragments++;
        }
        assertEquals(1, webFragments);
    }
}
