/*
 * Runs uploads end to end against CommunityServer and UploadServer. Uploader and UploadManager
 * send files, UploadTokenUtil fetches and caches upload tokens, and PublishTask uploads a cover
 * and a video and then creates the post. One shared UploadListener turns callbacks into strings in
 * events. Each test waits on that list with await, which pumps the main looper so callbacks posted
 * there run. setUp starts CommunityServer and waits for the account SDK's executor to drain before
 * any test signs in.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.mtuploader.bean.MtTokenBean;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.standin.UploadServer;
import com.renvozo.wide.community.ui.publish.model.PublishResult;
import com.renvozo.wide.framework.model.PublishParam;
import com.renvozo.wide.stubserver.CommunityServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Uploads go through Uploader and UploadManager to the upload stand-in (reached through the
 * community stand-in's proxy); a publish uploads cover and video, then creates the video.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final List<String> events = new ArrayList<>();
    private final UploadListener listener = new UploadListener() {
        public void onUploadStart(String key) { events.add("start " + key); }
        // Progress is not logged, so the event counts the tests wait for (3 and 2) do not depend
        // on how many progress ticks arrive.
        public void onUploadProgress(String key, int progress) { }
        public void onUploadRetry(String key, int retry) { events.add("retry " + key + " " + retry); }
        public void onUploadSuccess(String key, String response) { events.add("success " + key + " " + response); }
        public void onUploadFail(String key, int failCode, String message) { events.add("fail " + key); }
        public void onGetTokenError(String key, int code, String message) { events.add("tokenError " + key + " " + code); }
    };

    @Before
    public void setUp() throws Exception {
        CommunityServer.start();
        // The start runs the account SDK's init on its executor: let it end before signing in
        ThreadPoolExecutor sdk = (ThreadPoolExecutor) ExecutorUtil.getExecutor();
        // Both checks are needed: a task still waiting in the queue is not counted as active.
        await(() -> sdk.getActiveCount() == 0 && sdk.getQueue().isEmpty());
    }

    /**
     * Puts user 1001's token both in the account token store, keyed by the SDK's client id, and on
     * the API manager, so code reading either one finds a signed-in user.
     */
    private static void signIn() {
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(CommunityServer.tokenFor(1001));
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        ApiManager.Companion.getInstance().setAccessToken(CommunityServer.tokenFor(1001));
    }

    /**
     * Writes size zero bytes to a new temp file. The name is passed as the suffix, so it sets the
     * extension (.mp4, .jpg).
     */
    private static File file(String name, int size) throws Exception {
        File file = File.createTempFile("upload", name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Polls for up to 10 seconds, idling the main looper between checks. On timeout it just
     * returns, and the assertions that follow report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void failedSendIsRetriedThenStoredAndCalledBackWithUrlByPath() throws Exception {
        signIn();
        File video = file(".mp4", 3000);
        // The next upload fails once, so the expected sequence is start, retry 1, success: three
        // events.
        UploadServer.failNext(1);
        Uploader.Companion.uploadVideo(video.getPath(), listener);
        await(() -> events.size() == 3);
        assertEquals("start " + video.getPath(), events.get(0));
        assertEquals("retry " + video.getPath() + " 1", events.get(1));
        String prefix = "success " + video.getPath() + " ";
        assertTrue(events.get(2), events.get(2).startsWith(prefix));
        // The success response is JSON whose data field is the stored file's URL. The bytes
        // fetched back through that URL must match the local file.
        String url = new JSONObject(events.get(2).substring(prefix.length())).getString("data");
        assertArrayEquals(Files.readAllBytes(video.toPath()), UploadServer.file(url));
    }

    @Test
    public void tokenRefusedCallsBackTokenError() throws Exception {
        // No access token is stored, so the token request is refused, and the token error is
        // expected as the second event.
        AccountTokenStore.clearAccessToken(AccountSdk.getClientId());
        File cover = file(".jpg", 10);
        Uploader.Companion.uploadPhoto(cover.getPath(), listener);
        await(() -> events.size() == 2);
        assertEquals("tokenError " + cover.getPath() + " 10109", events.get(1));
    }

    @Test
    public void tokenIsParsedAndACachedOneIsHandedOutOnceBeforeAskingAgain() throws Exception {
        UploadManager.setDebug(true); // the alpha channel's token server, as Uploader sets it
        MtUploadBean bean = new MtUploadBean(CommunityServer.tokenFor(1001), "cover.jpg", listener);
        bean.setUploadKey("partynow");
        List<Object[]> results = new ArrayList<>();
        // Each answer records its code and token, so results grows by one per requestToken call.
        UploadTokenUtil.TokenCallback callback = (code, message, token) -> results.add(new Object[]{code, token});
        UploadTokenUtil.requestToken(bean, null, callback);
        await(() -> results.size() == 1);
        MtTokenBean token = (MtTokenBean) results.get(0)[1];
        // The parsed token keeps the server's provider order and each provider's upload endpoint.
        assertEquals(Arrays.asList("qiniu", "mtyun"), token.getOrder());
        assertTrue(token.getQiniu().getUrl().endsWith("/upload/qiniu"));
        UploadTokenUtil.cacheToken(bean, token);
        bean.setAccessToken(null); // the server now refuses
        // The first request is served from the cache with the same key. The cache is then spent,
        // so the second request asks the server, which refuses with code 10109.
        UploadTokenUtil.requestToken(bean, null, callback);
        UploadTokenUtil.requestToken(bean, null, callback);
        await(() -> results.size() == 3);
        assertEquals(token.getQiniu().getKey(), ((MtTokenBean) results.get(1)[1]).getQiniu().getKey());
        assertEquals(10109, results.get(2)[0]);
    }

    @Test
    public void publishUploadsCoverAndVideoThenCreatesTheVideo() throws Exception {
        signIn();
        // The video is 2000 bytes and the cover 100 bytes, so the two uploads can be told apart
        // below.
        PublishParam param = new PublishParam("my clip", file(".mp4", 2000).getPath(), file(".jpg", 100).getPath(), 720, 1280, 3000L, 0, null);
        PublishResult[] result = new PublishResult[1];
        PublishTask task = new PublishTask(param, new PublishListener() {
            public void onPublishChanged(int taskId) { }
            public void onUploadProgress(int taskId, int progress) { }
            public void onPublishFinished(int taskId, PublishResult r) { result[0] = r; }
            // A per-item failure also ends the wait instead of letting it run to the timeout;
            // result[0] then stays null.
            public void onItemProgress(int itemId, int failCode) { events.add("failed " + failCode); }
        });
        task.startUpload();
        await(() -> result[0] != null || !events.isEmpty());
        assertEquals("my clip", result[0].getTitle());
        // The share link is the configured video share URL with the new id appended.
        assertEquals(AppConfigure.Companion.getVideoShareUrl() + result[0].getId(), result[0].getSharePageLink());
        // CommunityServer keeps the parameters of the last create call. The URLs sent there must
        // lead to files of the uploaded sizes.
        assertEquals(2000, UploadServer.file(CommunityServer.lastParams().get("video_url")).length);
        assertEquals(100, UploadServer.file(CommunityServer.lastParams().get("cover_url")).length);
    }
}
