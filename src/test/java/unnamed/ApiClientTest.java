/*
 * Drives request objects from the feed and message APIs through RequestHelper.subscribeUi into an
 * Outcome handler, with CommunityServer answering, and checks success payloads, server error codes
 * and the signature the client attaches. setUp starts the server and blanks the access token
 * before each test, so only the tests that set a token send one. Outcome keeps whatever success or
 * error it is given, and await pumps the main looper until one arrives or 10 s pass. The signing
 * test rebuilds the expected sig from the parameters the server saw and compares it with the sig
 * that was sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import com.renvozo.secret.SigEntity;
import com.renvozo.wide.community.ui.feed.viewmodel.MessageCountEntity;
import com.renvozo.wide.framework.db.entity.ErrorMsg;
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity;
import com.renvozo.wide.framework.db.entity.feed.RecommendWrapper;
import com.renvozo.wide.stubserver.CommunityServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests go through the app's ApiManager, CommunityApiHelper and RequestHelper to the community
 * server's stand-in, and come back to a ResponseHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * The fields are written by the callbacks and read by the test after await; onEmpty stores
     * nothing, so an empty response leaves both null and await runs to its deadline.
     */
    static class Outcome<T> implements ResponseHandler<T> {
        T result;
        ErrorMsg error;

        @Override
        public void onEmpty() {
        }

        @Override
        public void onError(ErrorMsg error) {
            this.error = error;
        }

        @Override
        public void onSuccess(T response) {
            result = response;
        }

        Outcome<T> await() throws InterruptedException {
            // On timeout await still returns, and the caller's read of a null result or error then
            // fails the test with a NullPointerException.
            long end = System.currentTimeMillis() + 10_000;
            while (result == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep lets work on other threads progress between idles of the main looper.
                Thread.sleep(10);
            }
            return this;
        }
    }

    private final CommunityApiHelper apis = CommunityApiHelper.Companion.getInstance();

    @Before
    public void setUp() throws Exception {
        CommunityServer.start();
        // ApiManager is a shared instance, so without this reset a token set by one test would
        // carry into the next.
        ApiManager.Companion.getInstance().setAccessToken("");
    }

    @Test
    public void feedPageComesBackAsResult() throws Exception {
        Outcome<RecommendWrapper> outcome = new Outcome<>();
        RequestHelper.INSTANCE.subscribeUi(apis.getMFeedApi().getRecommendFeed(""), outcome);
        RecommendWrapper page = outcome.await().result;
        // The expected first page holds five items and the cursor "5".
        assertEquals(5, page.getList().size());
        assertEquals("5", page.getCursor());
    }

    @Test
    public void serverErrorCodeComesBackAsError() throws Exception {
        Outcome<RecommendEntity> outcome = new Outcome<>();
        RequestHelper.INSTANCE.subscribeUi(apis.getMMessageApi().getVideoDetail("no-such-video"), outcome);
        assertEquals(10404, outcome.await().error.getCode());
    }

    @Test
    public void unknownTokenComesBackAsTokenInvalid() throws Exception {
        ApiManager.Companion.getInstance().setAccessToken("stale-token");
        Outcome<MessageCountEntity> outcome = new Outcome<>();
        RequestHelper.INSTANCE.subscribeUi(apis.getMFeedApi().getUnreadCount(), outcome);
        assertEquals(10109, outcome.await().error.getCode());
    }

    @Test
    public void requestIsSignedOverTokenDeviceParamsAndQuery() throws Exception {
        String token = CommunityServer.tokenFor(1001);
        ApiManager.Companion.getInstance().setAccessToken(token);
        ApiManager.Companion.getInstance().setGid("gid-from-analytics"); // as the analytics' state listener sets it
        Outcome<RecommendWrapper> outcome = new Outcome<>();
        RequestHelper.INSTANCE.subscribeUi(apis.getMFeedApi().getUserWorks("1001", "0"), outcome);
        outcome.await();
        // Read after await, once the response has come back.
        Map<String, String> sent = CommunityServer.lastParams();
        assertEquals("android", sent.get("os_type"));
        assertEquals("alpha", sent.get("client_channel_id"));
        assertEquals(Build.MODEL, sent.get("client_model"));
        assertEquals(String.valueOf(AppUtils.getVersionCode()), sent.get("version"));
        assertEquals("gid-from-analytics", sent.get("gid"));
        // The token is not sent as an Access-Token parameter, yet it still goes first into the
        // signature input below.
        assertFalse(sent.containsKey("Access-Token"));
        // Keeps only the device keys that were actually sent; a null value is skipped.
        HashMap<String, String> device = new HashMap<>();
        for (String key : Arrays.asList("client_id", "client_model", "client_os", "client_channel_id", "client_language",
                "iccid", "imei", "android_id", "os_type", "version", "gid", "client_country")) {
            if (sent.get(key) != null) {
                device.put(key, sent.get(key));
            }
        }
        // The signature input order is the token, then the device values in the HashMap's
        // iteration order, then "1001" and "0" in the order passed to getUserWorks.
        List<String> values = new ArrayList<>();
        values.add(token);
        values.addAll(device.values());
        values.addAll(Arrays.asList("1001", "0"));
        // The sig computed over the API path, these values and the secret must equal the sig
        // parameter the server received.
        assertEquals(SigEntity.generatorSig("video/get_works", values.toArray(new String[0]), "YOUR_SIG_SECRET").sig,
                sent.get("sig"));
    }
}
