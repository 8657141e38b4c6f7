package com.renvozo.library.account.login.activity;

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

import standin.AccountServer;
import unnamed.AccountHelper;
import unnamed.AppContext;
import unnamed.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSdkLoginActivityTest {
    private final AccountServer server = new AccountServer();

    @Before
    public void setUp() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountHelper.INSTANCE.init();
        waitFor(() -> AppContext.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", 0)
                .getInt("PREFERENCES_DATA_VERSION", 0) == 2501);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsCodeSignsInAndAWrongCodeIsRefused() throws Exception {
        AccountSdkLoginActivity activity = Robolectric.setupActivity(AccountSdkLoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText("13800000000");
        activity.findViewById(R.id.rb_login_confirm).performClick();
        activity.findViewById(R.id.tv_login_verify).performClick();
        waitFor(() -> server.codeFor("13800000000") != null);
        String code = server.codeFor("13800000000");
        EditText verify = activity.findViewById(R.id.et_login_verify);

        verify.setText(code.equals("000000") ? "111111" : "000000");
        waitFor(() -> "wrong verify code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountHelper.INSTANCE.isLogin());

        verify.setText(code);
        waitFor(AccountHelper.INSTANCE::isLogin);
        assertTrue(AccountHelper.INSTANCE.isLogin());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
