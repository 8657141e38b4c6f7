/*
 * Robolectric tests of FeedbackActivity against a local CommunityServer: the order in which cached
 * and server messages appear, sending a message, sending after a rotation, and the input length
 * cap. setUp signs in user 1001 and registers disk stats. It then stores one cached reply in the
 * feedback database before creating the activity. After creation it attaches an observer that
 * records a snapshot of the adapter's texts on every full data change. tearDown empties the
 * database, so each test starts from only its own cached row. waitFor drives the main looper while
 * polling for a condition.
 */
package com.renvozo.wide.community.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Environment;
import unnamed.ApiManager;
import com.renvozo.library.account.util.AccountSdk;
import unnamed.AccountTokenStore;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import java.util.function.BooleanSupplier;
import android.os.Looper;
import android.widget.EditText;

import com.renvozo.wide.R;
import com.renvozo.wide.community.ui.feedback.widget.FbRecyclerView;
import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg;
import com.renvozo.wide.stubserver.CommunityServer;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import unnamed.FeedbackAdapter;
import unnamed.FeedbackDbHelper;
import unnamed.PathUtil;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** Signs user uid in with the community stand-in's token for it. */
    static void signIn(long uid) throws Exception {
        // The server has to be running before its token for the user can be asked for.
        CommunityServer.start();
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(CommunityServer.tokenFor(uid));
        bean.setId_ex(String.valueOf(uid));
        // The token is kept in the account store and also set on ApiManager, so the screen's
        // requests go out signed in as this user.
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        ApiManager.Companion.getInstance().setAccessToken(bean.getAccess_token());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 s, idling the main looper between checks so posted callbacks run; if
        // time runs out, the final assertTrue fails the test instead of hanging.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }


    private ActivityController<FeedbackActivity> controller;
    private FeedbackActivity activity;
    private FeedbackAdapter adapter;
    private final List<List<String>> history = new ArrayList<>();
    /**
     * Only onChanged is overridden, so only notifyDataSetChanged-style full changes are recorded;
     * range insertions leave history unchanged.
     */
    private final RecyclerView.AdapterDataObserver recorder = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            history.add(shown());
        }
    };

    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (FeedbackMsg msg : adapter.getDataList()) texts.add(msg.getContent());
        return texts;
    }

    @Before
    public void setUp() throws Exception {
        signIn(1001);
        // Registers 100000 total, free and available blocks for both the base directory and the
        // data directory, so free-space checks there see room.
        ShadowStatFs.registerStats(PathUtil.Companion.getBaseDir().getAbsolutePath(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory().getAbsolutePath(), 100000, 100000, 100000);
        FeedbackMsg cached = new FeedbackMsg();
        cached.setFlow(2);
        cached.setContent("Cached reply");
        cached.setMsgId(50);
        cached.setCreatedAt(50);
        // The insert runs on its own thread and is joined, so the row is stored before the
        // activity is created and loads it.
        Thread insert = new Thread(() -> FeedbackDbHelper.INSTANCE.insertMsg(cached));
        insert.start();
        insert.join();
        controller = Robolectric.buildActivity(FeedbackActivity.class).create();
        activity = controller.get();
        adapter = (FeedbackAdapter) ((FbRecyclerView) activity.findViewById(R.id.rv_msg_feedback_community)).getAdapter();
        // Attached after create, so history holds only changes made after the activity was built.
        adapter.registerAdapterDataObserver(recorder);
    }

    @After
    public void tearDown() throws Exception {
        Thread clear = new Thread(FeedbackDbHelper.INSTANCE::clearAll);
        clear.start();
        clear.join();
    }

    @Test
    public void cachedFirstThenServerConversationThenSend() throws Exception {
        String welcome = activity.getString(R.string.alert_welcome_community_feedback_);
        waitFor(() -> shown().contains("Hello, how can we help?"));
        // The first recorded change already shows the cached reply under the welcome line, before
        // the server's conversation replaces it.
        assertEquals(Arrays.asList(welcome, "Cached reply"), history.get(0));
        assertEquals(Arrays.asList(welcome, "Hello, how can we help?"), shown());

        // Taken before the send so the stored creation time can be checked against it.
        long sent = System.currentTimeMillis();
        Thread.sleep(600); // past the guard against fast taps, which all screens share
        ((EditText) activity.findViewById(R.id.et_feedback_msg_community)).setText("  It crashes ");
        activity.findViewById(R.id.btn_send_message_feedback_community).performClick();
        waitFor(() -> shown().contains("It crashes"));
        // dated by the server's id, the time it took the message in milliseconds
        assertTrue(adapter.getDataList().get(shown().indexOf("It crashes")).getCreatedAt() >= sent);
        assertEquals("It crashes", CommunityServer.lastParams().get("content"));
        // After the sent message, the list ends with the automatic reply text.
        assertEquals(activity.getString(R.string.alert_auto_reply_feedback_community), shown().get(shown().size() - 1));
        List<FeedbackMsg> stored = new ArrayList<>();
        // Read on its own thread and joined; queryRecentMsgs(1) returns the sent message first.
        Thread query = new Thread(() -> stored.addAll(FeedbackDbHelper.INSTANCE.queryRecentMsgs(1)));
        query.start();
        query.join();
        assertEquals("It crashes", stored.get(0).getContent());
    }

    @Test
    public void aRotatedScreenShowsWhatIsSentFromIt() throws Exception {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        waitFor(() -> shown().contains("Hello, how can we help?"));
        // The recorder moves from the old adapter to the one the recreated activity builds.
        // history is cleared so only changes after the rotation count.
        adapter.unregisterAdapterDataObserver(recorder);
        // The activity is resumed before the configuration change, so it is recreated from the
        // resumed state.
        controller.start().resume().configurationChange(landscape);
        activity = controller.get();
        adapter = (FeedbackAdapter) ((FbRecyclerView) activity.findViewById(R.id.rv_msg_feedback_community)).getAdapter();
        adapter.registerAdapterDataObserver(recorder);
        history.clear();
        ((EditText) activity.findViewById(R.id.et_feedback_msg_community)).setText("After turning");
        activity.findViewById(R.id.btn_send_message_feedback_community).performClick();
        // the screen on show is told of the sent message
        waitFor(() -> !history.isEmpty() && history.get(history.size() - 1).contains("After turning"));
    }

    @Test
    public void atTheCapTypingOverASelectionReplacesIt() {
        EditText input = activity.findViewById(R.id.et_feedback_msg_community);
        // At 400 characters, typing over a selection keeps the length at 400 and shows no toast.
        // Appending one more character is refused, the length stays 400, and exactly one toast is
        // shown.
        String full = "a".repeat(400);
        input.setText(full);
        input.getText().replace(0, 5, "hello"); // the first five selected and typed over
        assertEquals("hello" + full.substring(5), input.getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());
        input.getText().append("!");
        assertEquals(400, input.length());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
