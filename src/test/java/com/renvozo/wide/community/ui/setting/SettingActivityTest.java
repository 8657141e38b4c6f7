/*
 * An end-to-end check of logout from the settings screen. The test stores a login token and writes
 * one message to the shared database. It then taps logout and confirms the dialog. Afterwards the
 * user must be signed out, the feed must be the next started activity, the settings screen must be
 * finishing, and the message table must become empty.
 */
package com.renvozo.wide.community.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.wide.community.ui.feed.FeedActivity;
import com.renvozo.wide.framework.db.WideDatabase;
import com.renvozo.wide.framework.db.entity.message.WiderMessage;
import com.renvozo.wide.framework.db.entity.userpage.UserInfo;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AccountHelper;
import unnamed.AccountTokenStore;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void logoutSignsOutClearsTheMessagesAndReturnsToTheFeed() throws Exception {
        // Storing a token under the SDK client id is what makes `isLogin` report true.
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token("token-1");
        bean.setId_ex("1001");
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        assertTrue(AccountHelper.INSTANCE.isLogin());
        UserInfo ada = new UserInfo(1001, "Ada", null, "f", null, null);
        // The insert runs on its own thread, joined at once, because Room refuses main-thread
        // queries unless a builder allows them.
        Thread insert = new Thread(() -> WideDatabase.Companion.getInstance().getResourceDao()
                .insertMessages(Collections.singletonList(new WiderMessage(1, 1, null, "hi", null, ada, 0, 1, 0))));
        insert.start();
        insert.join();

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Thread.sleep(600); // past the guard against fast taps, which all screens share
        // Tapping logout only raises a confirmation AlertDialog. The positive button performs the
        // logout.
        activity.findViewById(R.id.tv_setting_logout_community).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the button's click reaches its listener through the main looper
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AccountHelper.INSTANCE.isLogin());
        assertEquals(FeedActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A one-element array lets the lambda write the count. Starting it at -1 makes the loop
        // query at least once.
        int[] left = {-1};
        long end = System.currentTimeMillis() + 10_000;
        // The messages may be cleared after the screen finishes. The loop re-queries on a fresh
        // thread for up to 10 seconds, idling the main looper between rounds.
        while (left[0] != 0 && System.currentTimeMillis() < end) {
            Thread query = new Thread(() -> left[0] = WideDatabase.Companion.getInstance().getResourceDao().getMessages().size());
            query.start();
            query.join();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, left[0]);
    }
}
