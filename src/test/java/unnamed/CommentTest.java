/*
 * Exercises comments on feed videos against CommunityServer, signed in as user 1002 through the
 * token set in setUp. The model-level tests build a CommentViewModel with viewModelFor and create
 * comments straight through CommentApi. They then read results back either from the model's
 * LiveData or from the server with likesOnServer. The UI tests go through openCommentsAs1002,
 * which stores the account token, opens UserVideoActivity on the first feed video and taps its
 * comment button. Where a test counts rows, it uses a later video index, since only the first one
 * carries seeded comments.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.paging.PagedList;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.community.ui.feed.UserVideoActivity;
import com.renvozo.wide.community.ui.comment.mvvm.CommentViewModel;
import com.renvozo.wide.framework.db.entity.comment.Comment;
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity;
import com.renvozo.wide.stubserver.CommunityServer;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A video's comments through CommentViewModel, its paged listing and the community stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Before
    public void setUp() throws Exception {
        CommunityServer.start();
        // With 1002's token, every API call, whether made directly or by the view model, acts as
        // that user.
        ApiManager.Companion.getInstance().setAccessToken(CommunityServer.tokenFor(1002));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The limit is 30 seconds and a timeout ends silently, so assertions follow each wait.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The check runs on the test thread itself, since it reads LiveData, views or the
            // synchronous API.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Id of the feed's video at index (of the first five); comments are seeded on the first only. */
    private static String videoId(int index) {
        // Each call fetches the feed again and takes the entry at index. An index past the list
        // throws.
        return CommunityApiHelper.Companion.getInstance().getMFeedApi().getRecommendFeed("").blockingFirst()
                .getResponse().getList().get(index).getId();
    }

    private static CommentViewModel viewModelFor(String videoId) {
        // Factory(0) builds the model outside any activity. The forever observers give both
        // LiveData an active observer before bindVideo starts the first load.
        CommentViewModel viewModel = new CommentViewModel.Factory(0).create(CommentViewModel.class);
        viewModel.getCommentList().observeForever(list -> { });
        viewModel.getCommentTotal().observeForever(total -> { });
        viewModel.bindVideo(videoId);
        return viewModel;
    }

    private static Comment find(CommentViewModel viewModel, String content) {
        // This search is linear over the current page. It returns null when nothing matches and
        // throws if no list has been delivered yet.
        for (Comment comment : viewModel.getCommentList().getValue()) {
            if (content.equals(comment.getContent())) return comment;
        }
        return null;
    }

    /** The likes of the comment with this id on the video's first page, -1 if it is not there. */
    private static int likesOnServer(String videoId, long id) {
        try {
            // execute() calls the server synchronously on this thread. Only the first page is
            // scanned, so -1 also results from a comment beyond it.
            for (Comment comment : CommunityApiHelper.Companion.getInstance().getMCommentApi().getComments(videoId, null, "")
                    .execute().body().getResponse().getComments()) {
                if (comment.getId() == id) return comment.getLikes();
            }
        } catch (IOException e) {
            // A network failure fails the test rather than passing as -1.
            throw new AssertionError(e);
        }
        return -1;
    }

    @Test
    public void aLikeTogglesAndItsCountFollowsOnTheServer() throws Exception {
        String video = videoId(0);
        // The comment is created before the view model exists, so the first load already contains
        // it.
        CommunityApiHelper.Companion.getInstance().getMCommentApi().createComment(video, "Like me", "").blockingFirst();
        CommentViewModel viewModel = viewModelFor(video);
        await(() -> viewModel.getCommentList().getValue() != null && viewModel.getCommentList().getValue().size() > 0);
        // The adapter needs a CommentView. A dynamic proxy answering null to every call is enough
        // here, and the second argument is a no-op Kotlin function.
        CommentAdapter adapter = new CommentAdapter((CommentContract.CommentView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CommentContract.CommentView.class}, (proxy, method, args) -> null), () -> Unit.INSTANCE);
        Comment comment = viewModel.getCommentList().getValue().get(0);
        int likes = comment.getLikes();
        // The step follows the current like state: 0 means not liked, so the first toggle adds
        // one, and otherwise it removes one. For example, likes 0 and isLike 0 give 1 after the
        // first toggle and 0 after the second.
        int step = comment.isLike() == 0 ? 1 : -1;

        viewModel.updateCommentItem(comment, adapter);
        // The local count changes at once, before the server has answered.
        assertEquals(likes + step, comment.getLikes());
        await(() -> likesOnServer(video, comment.getId()) == likes + step);
        assertEquals(likes + step, likesOnServer(video, comment.getId()));
        // The same object is toggled again, and its count has already moved, so this undoes the
        // first toggle on the server.
        viewModel.updateCommentItem(comment, adapter);
        await(() -> likesOnServer(video, comment.getId()) == likes);
        assertEquals(likes, likesOnServer(video, comment.getId()));
    }

    /** The rows of the comment list (not its footer) whose content is this. */
    private static List<View> rows(RecyclerView list, String content) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_content_comment_community);
            // The null check skips rows that lack the content view.
            if (text != null && content.equals(text.getText().toString())) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The like count shown in each row of the comment list whose content is this. */
    private static List<String> likesShown(RecyclerView list, String content) {
        List<String> shown = new ArrayList<>();
        for (View row : rows(list, content)) {
            shown.add(((TextView) row.findViewById(R.id.tv_praise_amount_comment_community)).getText().toString());
        }
        return shown;
    }

    /** A label of the dialogs' white strip is readable: dark. */
    private static void assertDark(TextView label) {
        // A luminance below 0.5 counts as dark against the white strip.
        assertTrue(Color.luminance(label.getCurrentTextColor()) < 0.5f);
    }

    /** Signed in as 1002, opens the first feed video among 1001's works and taps its Comment. */
    private static UserVideoActivity openCommentsAs1002() {
        Mp4Info.install();
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(CommunityServer.tokenFor(1002));
        bean.setId_ex("1002");
        // The stored token and the id 1002 make the app treat 1002 as signed in. Whether a comment
        // counts as one's own depends on that.
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        RecommendEntity video = CommunityApiHelper.Companion.getInstance().getMFeedApi().getRecommendFeed("").blockingFirst()
                .getResponse().getList().get(0);
        ArrayList<RecommendEntity> works = new ArrayList<>(List.of(video));
        // The intent carries a one-video list and the owner id 1001 under the extras the activity
        // reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserVideoActivity.class)
                .putParcelableArrayListExtra("intent_user_video_list", works).putExtra("intent_user_info_list", "1001");
        UserVideoActivity activity = Robolectric.buildActivity(UserVideoActivity.class, intent).setup().get();
        // Tapping the comment icon opens the comment list that the tests read.
        activity.findViewById(R.id.iv_comment_feed_community).performClick();
        return activity;
    }

    @Test
    public void aLikeOnAHotCommentRedrawsBothItsRowsAndTheRowActionsShowTheirLabels() throws Exception {
        UserVideoActivity activity = openCommentsAs1002();
        RecyclerView rows = activity.findViewById(R.id.rv_comment_community);
        // the seed: 1003's "Where is this?" has a like, so it is listed among the hot ones too
        await(() -> likesShown(rows, "Where is this?").size() == 2);
        // The same comment appears twice, in the hot listing and the regular one, and both rows
        // show 1.
        assertEquals(List.of("1", "1"), likesShown(rows, "Where is this?"));

        rows(rows, "Where is this?").get(0).findViewById(R.id.ll_praise_comment_community).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a single idle both rows show 2, so the like on one row redraws both.
        assertEquals(List.of("2", "2"), likesShown(rows, "Where is this?"));

        // another's comment: a long press offers the complaint; one's own: a tap offers the delete
        rows(rows, "Where is this?").get(0).performLongClick();
        TextView complain = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_comment_community);
        assertEquals(activity.getString(R.string.complain_comment_community), complain.getText().toString());
        assertDark(complain);
        // Dismissed so that getLatestDialog next returns the dialog opened by the tap below.
        ShadowDialog.getLatestDialog().dismiss();
        // A plain tap on "Lovely!" offers the delete, so that comment is 1002's own.
        rows(rows, "Lovely!").get(0).performClick();
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_comment_community);
        assertEquals(activity.getString(R.string.delete_comment_community), delete.getText().toString());
        assertDark(delete);
        assertDark(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_comment_community));
    }

    @Test
    public void aTapOnTheBarAfterPickingACommentToAnswerPostsAPlainComment() throws Exception {
        UserVideoActivity activity = openCommentsAs1002();
        RecyclerView rows = activity.findViewById(R.id.rv_comment_community);
        await(() -> rows(rows, "Where is this?").size() == 2);

        rows(rows, "Where is this?").get(0).performClick(); // a reply to 1003's comment
        activity.findViewById(R.id.tv_input_comment_community).performClick(); // the bar: a comment on the video after all
        ((TextView) activity.findViewById(R.id.et_create_comment_community)).setText("Nice colours");
        activity.findViewById(R.id.tv_send_comment_community).performClick();
        // This reads the adapter's list rather than the views, and skips null entries, which are
        // not-yet-loaded slots. A null parent marks a comment on the video, not a reply.
        BooleanSupplier posted = () -> ((CommentAdapter) rows.getAdapter()).getCurrentList().stream()
                .anyMatch(c -> c != null && "Nice colours".equals(c.getContent()) && c.getParent() == null);
        await(posted);
        assertTrue("'Nice colours' is listed as a comment on the video", posted.getAsBoolean());
    }

    @Test
    public void deletingOnesOwnCommentRemovesIt() throws Exception {
        String video = videoId(2);
        // The create response carries the new id, which is used both for the delete and for the
        // server check.
        String id = CommunityApiHelper.Companion.getInstance().getMCommentApi().createComment(video, "Delete me", "")
                .blockingFirst().getResponse().getCommentId();
        CommentViewModel viewModel = viewModelFor(video);
        await(() -> viewModel.getCommentList().getValue() != null && find(viewModel, "Delete me") != null);

        viewModel.deleteComment(id);
        await(() -> find(viewModel, "Delete me") == null);
        assertNull(find(viewModel, "Delete me"));
        // -1 confirms the server no longer lists the comment on the first page.
        assertEquals(-1, likesOnServer(video, Long.parseLong(id)));
    }

    @Test
    public void commentsComeFifteenToAPageWithTheTotal() throws Exception {
        CommentApi api = CommunityApiHelper.Companion.getInstance().getMCommentApi();
        String video = videoId(4);
        // 16 comments is one more than a page of 15.
        for (int i = 0; i < 16; i++) api.createComment(video, "comment " + i, "").blockingFirst();
        CommentViewModel viewModel = viewModelFor(video);
        await(() -> viewModel.getCommentList().getValue() != null && viewModel.getCommentList().getValue().size() > 0);

        PagedList<Comment> list = viewModel.getCommentList().getValue();
        int firstPage = list.size();
        // "comment 14" ending the first page means the page holds comments 0 to 14, oldest first.
        assertEquals("comment 14", list.get(firstPage - 1).getContent());
        // Touching the last loaded index makes the PagedList fetch the next page, which holds only
        // "comment 15".
        list.loadAround(firstPage - 1);
        await(() -> list.size() == firstPage + 1);
        assertEquals("comment 15", list.get(firstPage).getContent());
        // The total counts all 16 comments, not only the loaded ones.
        assertEquals(16L, (long) viewModel.getCommentTotal().getValue());
    }

    @Test
    public void anEmptyCommentIsRefusedAndAWrittenOneIsListed() throws Exception {
        String video = videoId(3);
        CommentViewModel viewModel = viewModelFor(video);
        await(() -> viewModel.getCommentList().getValue() != null);

        // Whitespace alone is refused. The reason appears in a custom toast view, read through
        // tv_toast_framework.
        viewModel.createComment(video, "   ", "");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("empty comment", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_framework)).getText().toString());

        viewModel.createComment(video, "Nice shot", "");
        // Video 3 has no seeded comments, so the list grows to exactly one.
        await(() -> viewModel.getCommentList().getValue().size() == 1);
        assertEquals("Nice shot", viewModel.getCommentList().getValue().get(0).getContent());
        assertEquals(1L, (long) viewModel.getCommentTotal().getValue());

        // a reply in a message's thread names its parent comment only
        viewModel.createComment("", "Thanks", String.valueOf(viewModel.getCommentList().getValue().get(0).getId()));
        // The reply joins the same list, which makes two rows.
        await(() -> viewModel.getCommentList().getValue().size() == 2);
        assertTrue(viewModel.getCommentList().getValue().stream().anyMatch(c -> "Thanks".equals(c.getContent())));
    }
}
