/*
 * Robolectric tests of LoginActivity's third-party sign-ins. WeChat's answer arrives through the
 * broadcast PlatformWeixin listens for, QQ's through a token set on Tencent, and Weibo's through
 * its web authorization page. In each case the login screen opens the account web page, whose
 * extra's URL carries the external token and, for QQ and Weibo, the platform name. The first test
 * follows the whole path from a signed-out feed to an opened message screen. The second checks
 * that the base platform's callback sign-in is told of success. installWeChat adds a package named
 * com.tencent.mm to the shadow package manager so WeChat counts as installed; webViewIn finds the
 * authorization page's WebView.
 */
package com.renvozo.wide.community.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewTransActivity;
import com.renvozo.mtplayer.Mp4Info;
import com.sina.weibo.sdk.web.WebActivity;
import com.tencent.tauth.Tencent;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.renvozo.wide.community.ui.feed.FeedActivity;
import com.renvozo.wide.community.ui.message.MessageActivity;

import unnamed.AccountHelper;
import unnamed.AccountWebFragment;
import unnamed.PlatformBase;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signedOutFeedsMessageIconOpensLoginWhoseWeChatSignInThenOpensMessages() throws Exception {
        Mp4Info.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // only declared screens start
        AccountHelper.INSTANCE.init();
        // Waits up to 200 × 25 ms = 5 s for account init to write data version 2501; the loop ends
        // either way and asserts nothing.
        for (int i = 0; i < 200 && app.getSharedPreferences("ACCOUNT_DATA_TABLE", 0)
                .getInt("PREFERENCES_DATA_VERSION", 0) != 2501; i++) {
            Thread.sleep(25);
        }
        installWeChat(app);
        AccountHelper.INSTANCE.logout(); // signed out, whatever an earlier test left
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Thread.sleep(600); // past the guard against fast taps, which all screens share
        feed.findViewById(R.id.iv_msg_feed_community).performClick();
        // With nobody signed in, the message icon starts LoginActivity instead of MessageActivity.
        Intent loginIntent = shadowOf(feed).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();

        Thread.sleep(600);
        login.findViewById(R.id.iv_wechat_login_community).performClick();
        // WeChat's answer, as its entry screen broadcasts it
        app.sendBroadcast(new Intent(PlatformWeixin.ACTION_RESULT).putExtra("errCode", 0).putExtra("code", "wx-code"));
        // Idling delivers the broadcast to PlatformWeixin's receiver. That saves the code and
        // notifies, and the login screen then starts the account page.
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(login).getNextStartedActivity();
        AccountSdkExtra extra = page.getParcelableExtra(AccountSdkExtra.class.getSimpleName());
        // The code from the broadcast appears as the external_token parameter of the account page
        // URL.
        assertTrue(extra.url.contains("external_token=wx-code&"));
        AccountSdkWebViewTransActivity trans = Robolectric.buildActivity(AccountSdkWebViewTransActivity.class, page).create().start().get();
        AccountWebFragment fragment = (AccountWebFragment) trans.getSupportFragmentManager().findFragmentByTag(AccountWebFragment.TAG);
        // Spins until the AsyncTask pool has no running task, then idles so the results those
        // tasks posted run on the main thread.
        while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Expiry is in seconds, one hour ahead; the user id 909 is what getUid must return after
        // the command is handled.
        String data = "{\"access_token\":\"at-9\",\"refresh_token\":\"rt-9\",\"expires_at\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"platform\":\"weixin\",\"user\":{\"id\":\"909\",\"screen_name\":\"Wu\"}}";
        // Hands the fragment the command URL the account page would load, with the JSON
        // URL-encoded into its data parameter.
        fragment.shouldInterceptUrl("mtcommand://accountLoginConnect?type=1&data=" + Uri.encode(data));

        assertTrue(AccountHelper.INSTANCE.isLogin());
        assertEquals("909", AccountHelper.INSTANCE.getUid());
        // Handling the command signs the user in and finishes both the account page and the login
        // screen.
        assertTrue(trans.isFinishing());
        assertTrue(login.isFinishing());
        Thread.sleep(600);
        feed.findViewById(R.id.iv_msg_feed_community).performClick();
        // Now signed in, the same icon opens MessageActivity.
        assertEquals(MessageActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatSignInThroughTheBasePlatformTellsItsCallbackOfSuccess() {
        Application app = RuntimeEnvironment.getApplication();
        installWeChat(app);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        boolean[] told = {false};
        PlatformBase.PlatformCallback callback = () -> told[0] = true;
        // the base platform's sign-in with a callback, which is protected in its own package
        ReflectionHelpers.callInstanceMethod(PlatformBase.class, new PlatformWeixin(activity), "login",
                ReflectionHelpers.ClassParameter.from(PlatformBase.PlatformCallback.class, callback));
        // By this point login(callback) has already stored the callback, so the receiver's success
        // path finds it.
        app.sendBroadcast(new Intent(PlatformWeixin.ACTION_RESULT).putExtra("errCode", 0).putExtra("code", "wx-code"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told[0]);
    }

    @Test
    public void qqAndWeiboTapsHandTheirPlatformsTokenToTheAccountPage() throws Exception {
        Mp4Info.install();
        // Installs QQ and Weibo at version 1 so the login screen treats both apps as present.
        for (String name : new String[] {"com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.versionCode = 1;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // only declared screens start
        // Token the QQ SDK hands back on sign-in; reset in finally so later tests do not inherit
        // it.
        Tencent.signedInToken = "qq-token";
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Thread.sleep(350); // past the guard, which an earlier test's last tap may have set
            login.findViewById(R.id.iv_qq_login_community).performClick();
            AccountSdkExtra extra = shadowOf(login).getNextStartedActivity().getParcelableExtra(AccountSdkExtra.class.getSimpleName());
            assertTrue(extra.url.contains("external_token=qq-token&") && extra.url.endsWith("&platform=qq"));

            Thread.sleep(350); // past the screen's guard against fast repeated taps
            login.findViewById(R.id.iv_sina_login_community).performClick();
            // without Weibo's SSO service the SDK authorizes on its web page, which ends on the
            // redirect address with the token in its query
            Intent authorization = shadowOf(login).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), authorization.getComponent().getClassName());
            WebActivity page = Robolectric.buildActivity(WebActivity.class, authorization).setup().get();
            WebView web = webViewIn(page.getWindow().getDecorView());
            // Runs the shadow's successful page-load callbacks before the redirect is loaded.
            shadowOf(web).performSuccessfulPageLoadClientCallbacks();
            // The redirect carries the token wb-token and uid 42 in its query; the next started
            // intent must carry wb-token.
            web.loadUrl("https://api.weibo.com/oauth2/default.html?access_token=wb-token&expires_in=3600&uid=42");
            shadowOf(Looper.getMainLooper()).idle();
            extra = shadowOf(login).getNextStartedActivity().getParcelableExtra(AccountSdkExtra.class.getSimpleName());
            assertTrue(extra.url.contains("external_token=wb-token&") && extra.url.endsWith("&platform=weibo"));
        } finally {
            Tencent.signedInToken = null;
        }
    }

    private static void installWeChat(Application app) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The package is given a signature array with one entry.
        weChat.signatures = new Signature[] {new Signature(new byte[] {1})};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    private static WebView webViewIn(View view) {
        // Depth-first: each child is searched before the view itself is checked. Returns the first
        // WebView found, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }
}
