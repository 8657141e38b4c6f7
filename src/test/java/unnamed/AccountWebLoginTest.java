/*
 * Follows a WeChat sign-in through the account SDK's hidden web page. MTAccount.login with a
 * platform token starts the page with a login_callback url that carries the token. The test builds
 * that page, waits for its background work and for the page file to be unpacked, then feeds the
 * page's accountLoginConnect command to the web fragment. That command signs in, which the test
 * checks in AccountHelper and through the LoginSuccessEvent it receives on the shared EventBus;
 * setUp registers it and tearDown removes it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewTransActivity;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountWebLoginTest {
    /**
     * The last login event received on the bus; null until the sign-in posts one.
     */
    private LoginSuccessEvent loginEvent;

    @Subscribe
    public void onLogin(LoginSuccessEvent event) {
        loginEvent = event;
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountHelper.INSTANCE.init();
        // init ends with the data migration, which records the data version
        for (int i = 0; i < 200 && AppContext.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", 0)
                .getInt("PREFERENCES_DATA_VERSION", 0) != 2501; i++) {
            Thread.sleep(25);
        }
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void weChatTokenOpensTheInvisiblePageWhoseLoginConnectSignsIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MTAccount.PlatformToken token = new MTAccount.PlatformToken();
        token.setAccessToken("wx-code");
        // Login records the page's intent on the host instead of showing it, so the intent can be
        // read back.
        MTAccount.login(host, token, AccountSdkPlatform.WECHAT);

        Intent intent = shadowOf(host).getNextStartedActivity();
        AccountSdkExtra extra = intent.getParcelableExtra(AccountSdkExtra.class.getSimpleName());
        // The refresh token and expiry stay empty in the url, since this token carries only an
        // access token.
        assertTrue(extra.url.endsWith("#!/login_callback?external_token=wx-code&refresh_token=&expires_in=&platform=weixin"));
        // a token with characters that URLs reserve (base64) reaches the page as it is
        token.setAccessToken("a+b/c=");
        MTAccount.login(host, token, AccountSdkPlatform.WECHAT);
        String url = shadowOf(host).getNextStartedActivity().<AccountSdkExtra>getParcelableExtra(AccountSdkExtra.class.getSimpleName()).url;
        // The token sits in the url's fragment, which is parsed as a uri of its own, so
        // getQueryParameter decodes a+b/c= back unchanged.
        assertEquals("a+b/c=", Uri.parse(Uri.parse(url).getEncodedFragment()).getQueryParameter("external_token"));
        // The page is built from the first intent, the one for wx-code, and is only created and
        // started.
        AccountSdkWebViewTransActivity page = Robolectric.buildActivity(AccountSdkWebViewTransActivity.class, intent).create().start().get();
        AccountWebFragment fragment = (AccountWebFragment) page.getSupportFragmentManager().findFragmentByTag(AccountWebFragment.TAG);
        // the page is requested once the fragment has gathered the client info in the background
        while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the page's file comes from the account module, which is unpacked after the common bundle
        File index = new File(Uri.parse(extra.url).getPath());
        // Waits up to five seconds by the clock for the page file to appear, yielding in between.
        for (long end = System.currentTimeMillis() + 5000; !index.isFile() && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        assertTrue(index.isFile());

        // An expiry one hour ahead, in epoch seconds.
        long expiresAt = System.currentTimeMillis() / 1000 + 3600;
        String data = "{\"access_token\":\"at-7\",\"refresh_token\":\"rt-7\",\"expires_at\":" + expiresAt
                + ",\"platform\":\"weixin\",\"user\":{\"id\":\"777\",\"screen_name\":\"Bo\"}}";
        // The data is URL-encoded into the command as the page would send it; a true return means
        // the fragment took the command.
        assertTrue(fragment.shouldInterceptUrl("mtcommand://accountLoginConnect?type=1&data=" + Uri.encode(data)));

        assertTrue(AccountHelper.INSTANCE.isLogin());
        assertEquals("at-7", AccountHelper.INSTANCE.getToken());
        assertEquals("777", AccountHelper.INSTANCE.getUid());
        // The event names the hidden page as the signing-in activity and carries the platform from
        // the data.
        assertSame(page, loginEvent.activity);
        assertEquals("weixin", loginEvent.platform);
    }
}
