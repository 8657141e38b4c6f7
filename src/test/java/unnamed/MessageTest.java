/*
 * Runs MessageModel against the in-process CommunityServer under Robolectric. Tests sign users in
 * with server-issued tokens, post comments and likes through the real comment API to create
 * messages for user 1001, then load listings either from the Room cache or from the network. setUp
 * restarts the server, clears the token and empties the message table, so every test starts from
 * zero. The helpers block on background work: inThread runs DAO calls off the main thread, await
 * pumps the main looper until a condition holds, and load activates a listing so its PagedList
 * gets built.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.paging.PagedList;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.os.Looper;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.wide.community.ui.message.MessageActivity;
import com.renvozo.wide.framework.db.WideDatabase;
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity;
import com.renvozo.wide.framework.db.entity.message.WiderMessage;
import com.renvozo.wide.stubserver.CommunityServer;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Messages through MessageModel's listings: the Room cache, or message/get_list.json paged by cursor. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Before
    public void setUp() throws Exception {
        // Every feed, comment and message request in these tests goes to this stub server, so it
        // must be running before any sign-in.
        CommunityServer.start();
        // Each test starts signed out; signIn sets a token again.
        ApiManager.Companion.getInstance().setAccessToken("");
        // Room rejects database access on the main thread by default, so the clear runs in a
        // joined thread; without it, rows left by an earlier test would break the zero count in
        // the first test.
        inThread(() -> WideDatabase.Companion.getInstance().getResourceDao().clearMessages());
    }

    /**
     * Joining before return lets the caller read anything the work wrote. An exception inside the
     * thread goes to that thread's handler and is not rethrown here.
     */
    private static void inThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    /**
     * Returns after about ten seconds even if done never turns true, so callers must still assert
     * their condition afterwards; idling the main looper runs queued main-thread tasks such as
     * LiveData and RecyclerView updates.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The token is stored both in AccountTokenStore and on ApiManager, so stored-account lookups
     * and outgoing requests see the same user; the uid is kept as text in id_ex.
     */
    private static void signIn(long uid) {
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(CommunityServer.tokenFor(uid));
        bean.setId_ex(String.valueOf(uid));
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        ApiManager.Companion.getInstance().setAccessToken(bean.getAccess_token());
    }

    /** The oldest listed video of user 1001, who gets the messages in these tests (the comment tests use the newest). */
    private static String videoOf1001() {
        // The loop keeps overwriting id, so the last matching feed entry wins; null comes back if
        // user 1001 has no video in the feed.
        String id = null;
        for (RecommendEntity video : CommunityApiHelper.Companion.getInstance().getMFeedApi().getRecommendFeed("")
                .blockingFirst().getResponse().getList()) {
            if (video.getUser().getUid() == 1001) id = video.getId();
        }
        return id;
    }

    /**
     * Page size is 50. The empty observeForever observer is never removed; it only makes the
     * LiveData active so the paged list is built.
     */
    private static PagedList<WiderMessage> load(MessageModel model, boolean useCache) throws InterruptedException {
        MessageListing<WiderMessage> listing = model.createMessageList(useCache, 50);
        listing.getPagedList().observeForever(list -> { });
        // Null means no first page yet; if ten seconds pass, a still-null value is returned as it
        // is.
        await(() -> listing.getPagedList().getValue() != null);
        return listing.getPagedList().getValue();
    }

    /**
     * Ids in list order, used to compare the network and cache orderings.
     */
    private static List<Long> ids(List<WiderMessage> messages) {
        List<Long> ids = new ArrayList<>();
        for (WiderMessage message : messages) ids.add(message.getId());
        return ids;
    }

    /**
     * User 1001 comments on its own video, then 1003 comments on it and likes 1001's comment, so
     * 1001 receives a comment message and then a newer like message.
     */
    @Test
    public void aCommentAndALikeShowNewestFirstAndAgainFromTheCache() throws Exception {
        CommentApi comments = CommunityApiHelper.Companion.getInstance().getMCommentApi();
        signIn(1001);
        String video = videoOf1001();
        // The returned comment id is the one that 1003 likes below.
        String mine = comments.createComment(video, "My view", "").blockingFirst().getResponse().getCommentId();
        signIn(1003);
        comments.createComment(video, "Great light", "").blockingFirst();
        comments.likeComment(mine, 0).blockingFirst();
        signIn(1001);
        MessageModel model = new MessageModel();

        // Before any network load the cache holds nothing, since setUp cleared it.
        assertEquals(0, load(model, true).size());
        PagedList<WiderMessage> network = load(model, false);
        // Newest first: the type-3 message at index 0 carries 1001's liked comment in its content,
        // and the type-2 message at index 1 carries 1003's comment and that user's profile.
        assertEquals(3, network.get(0).getType());
        assertEquals("My view", network.get(0).getContent().getComment().getContent());
        assertEquals(2, network.get(1).getType());
        assertEquals("Great light", network.get(1).getContent().getComment().getContent());
        assertEquals("Chen", network.get(1).getFrom_user().getNickname());

        // A one-element array lets the lambda running in the other thread hand the count back to
        // this frame.
        int[] stored = {0};
        // The network page is written to Room in the background, so the test polls the DAO until
        // the row count equals the network list size before reading the cache.
        await(() -> {
            try {
                inThread(() -> stored[0] = WideDatabase.Companion.getInstance().getResourceDao().getMessages().size());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return stored[0] == network.size();
        });
        // Only the first two ids, the like and the comment, must match in order; the rest need to
        // match in count only.
        List<Long> cached = ids(load(model, true));
        assertEquals(network.size(), cached.size());
        assertEquals(ids(network).subList(0, 2), cached.subList(0, 2));
    }

    @Test
    public void anItemShowsTheListenersTextAndATapReachesTheListener() throws Exception {
        signIn(1001);
        PagedList<WiderMessage> list = load(new MessageModel(), false);
        List<String> taps = new ArrayList<>();
        // A dynamic proxy stands in for every MessageActionListener method. Methods returning
        // Editable return the method name and message id as text; all others record that same
        // string as a tap and return null.
        MessageItemHandlers.MessageActionListener listener = (MessageItemHandlers.MessageActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MessageItemHandlers.MessageActionListener.class}, (proxy, method, args) -> {
                    // args[0] is cast to WiderMessage, so every listener method reached here must
                    // take the message as its first argument.
                    if (method.getReturnType() == Editable.class) return new SpannableStringBuilder(method.getName() + " " + ((WiderMessage) args[0]).getId());
                    taps.add(method.getName() + " " + ((WiderMessage) args[0]).getId());
                    return null;
                });
        // The adapter needs a real activity context to inflate its item views.
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        MessageListAdapter adapter = new MessageListAdapter(listener);
        recyclerView.setAdapter(adapter);
        // The list is submitted before the view is attached; the await below pumps the looper
        // until the first row is laid out.
        adapter.submitList(list);
        activity.setContentView(recyclerView);
        await(() -> recyclerView.getChildCount() > 0);

        // bind returns the binding of a view inflated through data binding, which exposes
        // contentText.
        MessageItemBinding item = DataBindingUtil.bind(recyclerView.getChildAt(0));
        // The shown text comes from the listener's getContentText, so for a message with id 5 it
        // would read "getContentText 5".
        assertEquals("getContentText " + list.get(0).getId(), item.contentText.getText().toString());
        // A click on the row itself must reach onItemClick with the same message.
        recyclerView.getChildAt(0).performClick();
        assertEquals("onItemClick " + list.get(0).getId(), taps.get(0));
    }

    @Test
    public void laterPagesFollowTheServersCursor() throws Exception {
        CommentApi comments = CommunityApiHelper.Companion.getInstance().getMCommentApi();
        // The video is looked up while signed out, since setUp cleared the token.
        String video = videoOf1001();
        signIn(1002);
        // 21 comments are one more than the 20 the first page is asserted to hold, so exactly one
        // comment is left for a later page.
        for (int i = 0; i < 21; i++) comments.createComment(video, "page " + i, "").blockingFirst();
        signIn(1001);

        PagedList<WiderMessage> list = load(new MessageModel(), false);
        assertEquals(20, list.size());
        // Newest first: index 0 is "page 20" and index 19 is "page 1", so "page 0" can only arrive
        // with the next request.
        assertEquals("page 1", list.get(19).getContent().getComment().getContent());
        // Touching the last loaded item makes the PagedList request the next page, which the model
        // has to fetch with the cursor from the first response.
        list.loadAround(19);
        await(() -> list.size() > 20);
        assertEquals("page 0", list.get(20).getContent().getComment().getContent());
    }

    @Test
    public void backOnARecreatedScreenClosesTheOpenedComment() throws Exception {
        signIn(1001);
        // setup drives the activity through create, start, resume and visible, so the list exists
        // and starts loading.
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_msg_message_community);
        await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick(); // the newest message, 1003's comment, opens its thread
        // Idling runs the fragment transaction the click committed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());

        controller.recreate(); // e.g. the screen turned
        MessageActivity activity = controller.get();
        // Back is pressed on the new instance that controller.get returns after recreate.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }
}
