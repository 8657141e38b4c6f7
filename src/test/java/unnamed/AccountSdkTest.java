package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.city.activity.AccountSdkChooseCityActivity;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.photocrop.AccountSdkPhotoCropActivity;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.wide.community.ui.userinfo.UserInfoActivity;
import com.renvozo.wide.framework.db.entity.userpage.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.renvozo.wide.stubserver.CommunityServer;
import standin.AccountServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    /**
     * A fresh server for each test instance, so the verify codes and refresh tokens it issued
     * earlier do not carry over between tests.
     */
    private final AccountServer server = new AccountServer();

    @Before
    public void setUp() throws Exception {
        // one proxy for every host, as in the program's start (a pooled connection of an earlier
        // test goes through it too): the community stand-in hands the account hosts to this one
        server.start();
        CommunityServer.start();
        CommunityServer.account = server;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the Application's start runs the SDK init on the SDK's executor: wait till it is done,
        // or its due-token refresh could race the test's (the server takes a refresh token once)
        ThreadPoolExecutor sdk = (ThreadPoolExecutor) ExecutorUtil.getExecutor();
        // The cast assumes the SDK's executor is a ThreadPoolExecutor. Both the active count and
        // the queue must be empty, because a task that is still queued does not count as active.
        waitFor(() -> sdk.getActiveCount() == 0 && sdk.getQueue().isEmpty());
    }

    @After
    public void tearDown() {
        // Clearing the static link before stopping the server keeps a later test from reaching a
        // stopped server through it.
        CommunityServer.account = null;
        server.stop();
    }

    @Test
    public void initReadsTheClientIdFromTheManifest() {
        // The manifest's client id must appear among the stored client ids and also be the SDK's
        // host client id and current client id.
        assertTrue(AccountTokenStore.getAllClientIds().contains("account-client"));
        assertEquals("account-client", AccountSdk.getHostClientId());
        assertEquals("account-client", AccountSdk.getClientId());
        // other apps of the account SDK find this app's sign-on token by its SSO action
        List<ResolveInfo> sso = SsoQueryHelper.queryAccountSsoResolves(AppContext.getApplication());
        // Only the first resolve is checked, so this app must be the one listed first.
        assertEquals(AppContext.getApplication().getPackageName(), sso.get(0).activityInfo.packageName);
    }

    @Test
    public void storedLoginIsEncodedReportedAndClearedByLogout() {
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token("at-1");
        bean.setId_ex("10001");
        bean.setUser_ex("{\"screen_name\":\"Ann\"}");
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        // The token is kept under a key made of a fixed prefix and the client id; the empty
        // default makes a missing entry fail the asserts below rather than throw.
        String stored = AppContext.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE)
                .getString("PREFERENCES_KEY_TOKEN_account-client", "");
        assertNotEquals("at-1", stored);
        // The stored form differs from the token, yet SecretEncoder.encrypt called with false
        // turns it back into the plain token.
        assertEquals("at-1", SecretEncoder.encrypt(stored, false));
        assertTrue(AccountHelper.INSTANCE.isLogin());
        assertEquals("at-1", AccountHelper.INSTANCE.getToken());
        assertEquals("10001", AccountHelper.INSTANCE.getUid());
        // The nickname comes from screen_name inside the user JSON string stored with the bean.
        assertEquals("Ann", AccountHelper.INSTANCE.getNickname());

        AccountHelper.INSTANCE.logout();
        assertFalse(AccountHelper.INSTANCE.isLogin());
        // After logout the token reads as an empty string rather than null.
        assertEquals("", AccountHelper.INSTANCE.getToken());
    }

    /** Signs in by a phone's verify code and returns the server's answer (tokens, user). */
    private JsonObject signIn(String phone) throws Exception {
        // The same map is reused, so the token request also carries the phone along with the grant
        // type and the code.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // This request must come first, since it makes the server issue the code that codeFor then
        // reads.
        post(ApiConstants.loginVerifyCodePath, params);
        params.put("grant_type", "phone_login_by_login_verify_code");
        params.put("verify_code", server.codeFor(phone));
        // The reply body is parsed as JSON and only its response object is returned; a body
        // without one gives null.
        return JsonParser.parseString(post(ApiConstants.oauthAccessTokenPath, params)).getAsJsonObject().getAsJsonObject("response");
    }

    @Test
    public void phoneSignInThenADueRefreshRotatesTheTokenAndASpentOneSignsOut() throws Exception {
        // The server's response JSON is mapped onto the SDK's bean and stored, the same way the
        // SDK stores a login.
        AccountSdkLoginConnectBean bean = JsonUtil.fromJson(signIn("13800000000").toString(), AccountSdkLoginConnectBean.class);
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        assertEquals(bean.getAccess_token(), AccountHelper.INSTANCE.getToken());
        assertEquals(bean.getId_ex(), AccountHelper.INSTANCE.getUid());

        // the next start refreshes a token that is due
        bean.setRefresh_time(System.currentTimeMillis() / 1000 - 1);
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        AccountHelper.INSTANCE.init();
        // The refresh runs off the test thread, so this waits until the token in AccountHelper
        // differs from the signed-in one.
        waitFor(() -> !bean.getAccess_token().equals(AccountHelper.INSTANCE.getToken()));
        assertTrue(AccountHelper.INSTANCE.isLogin());
        // the spent refresh token gets 10109, which drops the client
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        AccountHelper.INSTANCE.init();
        waitFor(() -> !AccountHelper.INSTANCE.isLogin());
    }

    @Test
    public void aNewAvatarFromTheProfileEditorIsUploadedSavedAndShown() throws Exception {
        // Using a different phone from the refresh test gives this test its own account.
        AccountSdkLoginConnectBean bean = JsonUtil.fromJson(signIn("13700000000").toString(), AccountSdkLoginConnectBean.class);
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        // A bare activity only serves to start the profile editor, whose started intent is then
        // used to build it.
        Activity host = Robolectric.setupActivity(Activity.class);
        UserInfoActivity.Companion.start(host, new UserInfo(Long.parseLong(bean.getId_ex()), "Ann", null, "f", "1990-01-02", null));
        UserInfoActivity editor = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.iv_user_avatar_userinfo_community).performClick();
        // Tapping the avatar starts a picker for a result; its intent is kept so the result can be
        // matched to it.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        File picture = new File(editor.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 64 by 64 bitmap, compressed to JPEG at quality 90, is written as the picked
            // image.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning the file's URI as the pick result makes the editor start the crop screen,
        // whose intent is read next.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        AccountSdkPhotoCropActivity cropper = Robolectric.buildActivity(AccountSdkPhotoCropActivity.class, crop).setup().get();
        // Waits for AsyncTask's pool to go idle so the cropper's background work is done before
        // the tap.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // the screen's guard against fast taps keeps its last tap in a static, on the clock of the
        // test that tapped: an earlier test's tap would swallow this one
        ReflectionHelpers.setStaticField(BaseAccountSdkActivity.class, "lastActionTime", 0L);
        cropper.findViewById(R.id.account_crop_sure).performClick();
        // The editor is given the crop result, with no data intent, only after the confirm tap has
        // finished the cropper.
        waitFor(cropper::isFinishing);
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, null);

        // the image is uploaded, and the profile shown names it at its address
        EditUserInfoBinding profile = DataBindingUtil.bind(((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0));
        waitFor(() -> profile.getUserInfo().getAvatar() != null);
        String avatar = profile.getUserInfo().getAvatar();
        // Fetching the avatar's address must return exactly the bytes of the cropped file, which
        // shows the upload sent the crop rather than the picked picture.
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(PhotoCropPaths.getCropPhotoPath()).toPath()), in.readAllBytes());
        }
        // the region is picked down to a city (a municipality's district); till then its row names it
        TextView city = editor.findViewById(R.id.tv_user_city_userinfo_community);
        assertEquals(AppContext.getApplication().getString(R.string.region_hint_userinfo_community), city.getHint().toString());
        city.performClick();
        Intent region = shadowOf(editor).getNextStartedActivityForResult().intent;
        AccountSdkChooseCityActivity picker = Robolectric.buildActivity(AccountSdkChooseCityActivity.class, region).setup().get();
        // The picker's list is the first child of its content view.
        ListView places = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Each name is clicked in turn on the list as it stands after the previous click. A name
        // that is not found is skipped silently, and the city check below then fails.
        for (String name : new String[]{"China", "Beijing", "Haidian"}) {
            for (int i = 0; i < places.getCount(); i++) {
                if (name.equals(places.getItemAtPosition(i))) {
                    shadowOf(places).performItemClick(i);
                    break;
                }
            }
        }
        // The picker's own result intent is handed to the editor under the request it was started
        // for.
        shadowOf(editor).receiveResult(region, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> "Haidian".equals(city.getText().toString()));

        // saving the profile keeps it on the account, and the community takes it from there
        ApiManager.Companion.getInstance().setAccessToken(bean.getAccess_token());
        editor.findViewById(R.id.btn_update_userinfo_community).performClick();
        // Polls by signing in again until the account's avatar matches the uploaded address; each
        // poll requests a new verify code.
        waitFor(() -> avatar.equals(avatarOnTheAccount("13700000000")));
        JsonObject user = signIn("13700000000").getAsJsonObject("user");
        // The saved region comes back on the account as the codes of the places the picker chose.
        assertEquals("110000", user.get("province").getAsString());
        assertEquals("110108", user.get("city").getAsString());
        UserPageApi community = ApiManager.Companion.getInstance().createService(UserPageApi.class);
        // The community side may apply the update later, so its user info is polled until it shows
        // the same avatar.
        waitFor(() -> avatar.equals(community.getUserInfo(bean.getId_ex()).blockingFirst().getResponse().getAvatar()));
        assertEquals("Haidian", community.getUserInfo(bean.getId_ex()).blockingFirst().getResponse().getLocation().getCity());
    }

    /**
     * Wraps signIn for use inside a BooleanSupplier, which cannot throw checked exceptions: any
     * failure becomes an AssertionError and ends the wait.
     */
    private String avatarOnTheAccount(String phone) {
        try {
            return signIn(phone).getAsJsonObject("user").get("avatar").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a signed request through the SDK's own HTTP classes and returns the reply body. */
    private static String post(String path, Map<String, String> extra) throws Exception {
        // The URL is built from the SDK's web base URL; the extra params are put after the
        // defaults, so a key present in both takes the caller's value.
        ApiRequest request = new ApiRequest();
        request.setUrl(AccountSdk.getWebBaseUrl() + path);
        HashMap<String, String> params = ApiConstants.getDefaultCommonParams();
        params.putAll(extra);
        ApiConstants.addSignedParams(request, false, null, params);
        // The callback may run on another thread, so the future carries its body or its error back
        // to the caller.
        CompletableFuture<String> reply = new CompletableFuture<>();
        HttpClient.getInstance().post(request, new StringCallback() {
            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, String body) {
                reply.complete(body);
            }

            @Override
            public void onFailure3(ApiRequest task, Exception e) {
                reply.completeExceptionally(e);
            }
        });
        // Waits at most 10 s: a timeout throws TimeoutException, and a failure callback surfaces
        // as an ExecutionException.
        return reply.get(10, TimeUnit.SECONDS);
    }

    /**
     * Tries up to 200 times, with a 25 ms sleep and a main-looper idle between checks, for about 5
     * s in all. It then asserts the condition, so a wait that runs out fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
