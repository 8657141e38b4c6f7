/*
 * Drives the phone-binding screens against a local account server, reached through the community
 * server that setUp starts and points at it before the account SDK is initialised. The first test
 * creates a phone account over HTTP with post and signs in through WeChat. It then walks the bind
 * screen, the verify screen and two confirmation dialogs, and checks that a wrong code is refused
 * before the right one binds the phone. The second test swaps in a server that answers 503 and
 * checks that the bind screen shows the time-out message and closes its dialog. Both tests use
 * waitFor to run the main looper while background requests finish.
 */
package com.renvozo.library.account.landscape.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.renvozo.wide.stubserver.CommunityServer;
import standin.AccountServer;
import unnamed.AccountHelper;
import unnamed.AppContext;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class AccountSdkBindPhoneActivityTest {
    /**
     * A fresh account server for each test instance: setUp starts it and tearDown stops it, so
     * codes it hands out never carry into another test.
     */
    private final AccountServer server = new AccountServer();

    @Before
    public void setUp() throws Exception {
        // one proxy for every host, as in the program's start (a pooled connection of an earlier
        // test goes through it too): the community stand-in hands the account hosts to this one
        server.start();
        // The community server must be running, with account set, before init, so that requests to
        // the account hosts are routed to this test's server.
        CommunityServer.start();
        CommunityServer.account = server;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountHelper.INSTANCE.init();
        // Init finishes in the background, so setUp blocks until the data-version preference reads
        // 2501; only then is logout called and the first request sent.
        waitFor(() -> AppContext.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", 0)
                .getInt("PREFERENCES_DATA_VERSION", 0) == 2501);
        AccountHelper.INSTANCE.logout(); // an earlier test's sign-in outlives it in the account SDK's memory
    }

    @After
    public void tearDown() {
        AccountHelper.INSTANCE.logout(); // the sign-in outlives the test in the account SDK's memory
        CommunityServer.account = null;
        server.stop();
    }

    @Test
    public void aWeChatSignInBindsAPhoneOfAnotherAccountAfterTheRebindPrompt() throws Exception {
        // The phone is first registered as its own account by requesting a code and signing in
        // with it, so binding it to the WeChat account later meets an existing owner.
        String phone = "13800000002";
        post("/common/login_verify_code.json", "phone=" + phone);
        post("/oauth/access_token.json", "grant_type=phone_login_by_login_verify_code&phone=" + phone + "&verify_code=" + server.codeFor(phone));
        // A WeChat sign-in with an external token yields a second account; its response object
        // becomes the login data the bind screen is started with.
        String loginData = new JSONObject(post("/oauth/access_token.json", "grant_type=external_token&platform=weixin&external_token=wx-7"))
                .getJSONObject("response").toString();
        // start only records an intent on the plain host activity; that intent is then used to
        // build the bind screen.
        Activity from = Robolectric.setupActivity(Activity.class);
        AccountSdkBindPhoneActivity.start(from, "weixin", loginData);
        AccountSdkBindPhoneActivity bind = Robolectric.buildActivity(AccountSdkBindPhoneActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.et_login_phone)).setText(phone);
        // A successful code request finishes the bind screen and starts the verify screen, so the
        // verify intent is read from the finished screen.
        bind.findViewById(R.id.tv_login_send).performClick();
        waitFor(bind::isFinishing);
        AccountSdkBindPhoneVerifyActivity verify = Robolectric.buildActivity(AccountSdkBindPhoneVerifyActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        String code = server.codeFor(phone);
        EditText codeEdit = verify.findViewById(R.id.et_login_verify);

        // Picks a code that surely differs from the server's: if the real code is 000000 the wrong
        // one is 111111, otherwise it is 000000.
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.tv_login_send).performClick();
        // The refusal shows in the screen's message line, not as a toast, so the test polls that
        // text view.
        waitFor(() -> "wrong verify code".equals(((TextView) verify.findViewById(R.id.tv_login_msg)).getText().toString()));

        codeEdit.setText(code);
        verify.findViewById(R.id.tv_login_send).performClick();
        // the phone has an account: associate it with this one, then (40801) confirm taking it over
        for (int title : new int[] {R.string.accountsdk_bindphone_fail_dialog_title, R.string.accountsdk_assoc_fail_dialog_title}) {
            // Each dialog is awaited by its exact title and then confirmed, in array order; a
            // dialog with another title, or one no longer showing, does not count.
            waitFor(() -> dialogTitled(verify.getString(title)) != null);
            dialogTitled(verify.getString(title)).findViewById(R.id.tv_dialog_confirm).performClick();
        }
        waitFor(verify::isFinishing);
        // The sign-in survives the takeover, and the user's extra data now names the bound phone
        // under assoc_phone.
        assertTrue(AccountHelper.INSTANCE.isLogin());
        assertEquals(phone, new JSONObject(MTAccount.getUserEx()).getString("assoc_phone"));
    }

    @Test
    public void aBusyAnswerToTheCodeRequestEndsTheLoadingWithAMessage() throws Exception {
        // the account host is busy: it answers the verify-code request with 503 and no body
        CommunityServer.account = new AccountServer() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A body length of -1 tells HttpExchange to send no body, so every request, the
                // code request included, gets a bare 503.
                exchange.sendResponseHeaders(503, -1);
            }
        };
        Activity from = Robolectric.setupActivity(Activity.class);
        // Empty login data is enough here, because the flow stops at the code request.
        AccountSdkBindPhoneActivity.start(from, "weixin", "{}");
        AccountSdkBindPhoneActivity bind = Robolectric.buildActivity(AccountSdkBindPhoneActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.et_login_phone)).setText("13800000003");
        bind.findViewById(R.id.tv_login_send).performClick();
        TextView message = bind.findViewById(R.id.tv_login_msg);
        // contentEquals compares the string with the CharSequence from getText, which need not be
        // a String.
        waitFor(() -> bind.getString(R.string.accountsdk_login_time_out).contentEquals(message.getText()));
        // The latest dialog, opened while the code request ran, must be closed once the error
        // message is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the latest dialog only if it is showing and its title view reads exactly the given
     * text; otherwise, including when there is no title view, returns null.
     */
    private static Dialog dialogTitled(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_dialog_title);
        return view != null && title.contentEquals(view.getText()) ? dialog : null;
    }

    /**
     * Sends the form as the body of a request to the account web base URL and returns the answer
     * as UTF-8 text; setDoOutput makes it a POST, and an error status makes getInputStream throw.
     */
    private static String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AccountSdk.getWebBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Polls up to 200 times, sleeping 25 ms and then running the main looper's pending tasks,
     * about five seconds in all; the last assertion fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
