package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewTransActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountWebLoginTest {
    private LoginSuccessEvent loginEvent;

    @Subscribe
    public void onLogin(LoginSuccessEvent event) {
        loginEvent = event;
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountHelper.INSTANCE.init();
        for (int i = 0; i < 200 && AccountSdk.getHostClientId() == null; i++) {
            Thread.sleep(25);
        }
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void accountLoginConnectStoresTheTokensAndPostsLoginSuccess() {
        AccountSdkExtra extra = new AccountSdkExtra(AccountSdk.getClientId());
        extra.url = "about:blank";
        extra.mIsInvisibleActivity = true;
        Intent intent = new Intent(AppContext.getApplication(), AccountSdkWebViewTransActivity.class)
                .putExtra(AccountSdkExtra.class.getSimpleName(), extra);
        AccountSdkWebViewTransActivity activity = Robolectric.buildActivity(AccountSdkWebViewTransActivity.class, intent).setup().get();
        AccountWebFragment page = (AccountWebFragment) activity.getSupportFragmentManager().findFragmentByTag(AccountWebFragment.TAG);

        long expiresAt = System.currentTimeMillis() / 1000 + 3600;
        String data = "{\"access_token\":\"at-7\",\"refresh_token\":\"rt-7\",\"expires_at\":" + expiresAt
                + ",\"user\":{\"id\":\"777\",\"screen_name\":\"Bo\"}}";
        assertTrue(page.shouldInterceptUrl("mtcommand://accountLoginConnect?type=1&data=" + Uri.encode(data)));

        assertTrue(AccountHelper.INSTANCE.isLogin());
        assertEquals("at-7", AccountHelper.INSTANCE.getToken());
        assertEquals("777", AccountHelper.INSTANCE.getUid());
        assertSame(activity, loginEvent.activity);
    }
}
