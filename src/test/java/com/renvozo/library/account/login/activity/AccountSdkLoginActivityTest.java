/*
 * Checks the sign-in screen against a local account server routed through the community server.
 * setUp keeps the same order as the bind tests: start both servers, initialise the account SDK,
 * wait for its data version, then sign out. One test signs in by SMS, after checking that a wrong
 * code leaves the user signed out. The other signs in with an email typed in mixed case. Each step
 * waits with waitFor while answers arrive on the main looper.
 */
package com.renvozo.library.account.login.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import com.renvozo.library.account.bean.AccountSdkLoginDataBean;
import com.renvozo.wide.stubserver.CommunityServer;
import standin.AccountServer;
import unnamed.AccountHelper;
import unnamed.AppContext;
import unnamed.JsonUtil;
import unnamed.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSdkLoginActivityTest {
    /**
     * A new server per test instance, started in setUp and stopped in tearDown.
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
        AccountHelper.INSTANCE.init();
        // Init runs in the background; waiting for the version 2501 it records keeps the logout
        // and the first request from racing it.
        waitFor(() -> AppContext.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", 0)
                .getInt("PREFERENCES_DATA_VERSION", 0) == 2501);
        AccountHelper.INSTANCE.logout(); // an earlier test's sign-in outlives it in the account SDK's memory
    }

    @After
    public void tearDown() {
        // Only the routing and the server are reset here; a sign-in a test leaves behind is
        // cleared by the next setUp's logout.
        CommunityServer.account = null;
        server.stop();
    }

    @Test
    public void smsCodeSignsInAndAWrongCodeIsRefused() throws Exception {
        AccountSdkLoginActivity activity = Robolectric.setupActivity(AccountSdkLoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText("13800000000");
        // The confirm control is clicked before the verify control sends the code request.
        activity.findViewById(R.id.rb_login_confirm).performClick();
        activity.findViewById(R.id.tv_login_verify).performClick();
        // The server has a code for the phone only after the request reaches it, so the test waits
        // before reading it.
        waitFor(() -> server.codeFor("13800000000") != null);
        String code = server.codeFor("13800000000");
        EditText verify = activity.findViewById(R.id.et_login_verify);

        // Typing the code alone submits it, with no button pressed; the wrong code is 111111 when
        // the real one is 000000, and 000000 otherwise.
        verify.setText(code.equals("000000") ? "111111" : "000000");
        waitFor(() -> "wrong verify code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountHelper.INSTANCE.isLogin());

        // Replacing the text with the right code submits again, and this time the user ends up
        // signed in.
        verify.setText(code);
        waitFor(AccountHelper.INSTANCE::isLogin);
        assertTrue(AccountHelper.INSTANCE.isLogin());
    }

    @Test
    public void anEmailTypedWithCapitalsSignsIn() throws Exception {
        // type 1: the default login screen, with the email and password form
        Intent intent = new Intent().putExtra("accountSdkLoginDataBean", JsonUtil.fromJson("{\"type\":1}", AccountSdkLoginDataBean.class));
        AccountSdkLoginActivity activity = Robolectric.buildActivity(AccountSdkLoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText("User@Example.com");
        ((EditText) activity.findViewById(R.id.et_login_pwd)).setText("secret123");
        // Tapping the email control submits the address and password typed above.
        activity.findViewById(R.id.iv_login_email).performClick();
        assertNull(ShadowToast.getTextOfLatestToast()); // no "invalid email" refusal
        // The mixed-case address must still sign in, which the test waits for.
        waitFor(AccountHelper.INSTANCE::isLogin);
    }

    /**
     * Up to 200 polls, 25 ms apart, with the main looper run after each sleep; fails the test if
     * the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
