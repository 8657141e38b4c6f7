package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.paging.PagedList;
import android.os.Looper;
import android.widget.TextView;
import com.renvozo.wide.community.ui.comment.mvvm.CommentViewModel;
import com.renvozo.wide.framework.db.entity.comment.Comment;
import com.renvozo.wide.stubserver.CommunityServer;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A video's comments through CommentViewModel, its paged listing and the community stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Before
    public void setUp() throws Exception {
        CommunityServer.start();
        ApiManager.Companion.getInstance().setAccessToken(CommunityServer.tokenFor(1002));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Id of the feed's video at index (of the first five); comments are seeded on the first only. */
    private static String videoId(int index) {
        return CommunityApiHelper.Companion.getInstance().getMFeedApi().getRecommendFeed("").blockingFirst()
                .getResponse().getList().get(index).getId();
    }

    private static CommentViewModel viewModelFor(String videoId) {
        CommentViewModel viewModel = new CommentViewModel.Factory(0).create(CommentViewModel.class);
        viewModel.getCommentList().observeForever(list -> { });
        viewModel.getCommentTotal().observeForever(total -> { });
        viewModel.bindVideo(videoId);
        return viewModel;
    }

    private static Comment find(CommentViewModel viewModel, String content) {
        for (Comment comment : viewModel.getCommentList().getValue()) {
            if (content.equals(comment.getContent())) return comment;
        }
        return null;
    }

    private static int likesOnServer(String videoId, String content) {
        try {
            for (Comment comment : CommunityApiHelper.Companion.getInstance().getMCommentApi().getComments(videoId, null, "")
                    .execute().body().getResponse().getComments()) {
                if (content.equals(comment.getContent())) return comment.getLikes();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return -1;
    }

    @Test
    public void aLikeTogglesAndItsCountFollowsOnTheServer() throws Exception {
        String video = videoId(0);
        CommentViewModel viewModel = viewModelFor(video);
        await(() -> viewModel.getCommentList().getValue() != null && find(viewModel, "Where is this?") != null);
        CommentAdapter adapter = new CommentAdapter((CommentContract.CommentView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CommentContract.CommentView.class}, (proxy, method, args) -> null), () -> Unit.INSTANCE);
        Comment comment = find(viewModel, "Where is this?");

        viewModel.updateCommentItem(comment, adapter);
        assertEquals(2, comment.getLikes());
        await(() -> likesOnServer(video, "Where is this?") == 2);
        assertEquals(2, likesOnServer(video, "Where is this?"));
        viewModel.updateCommentItem(comment, adapter);
        await(() -> likesOnServer(video, "Where is this?") == 1);
        assertEquals(1, likesOnServer(video, "Where is this?"));
    }

    @Test
    public void deletingOnesOwnCommentRemovesIt() throws Exception {
        String video = videoId(2);
        String id = CommunityApiHelper.Companion.getInstance().getMCommentApi().createComment(video, "Delete me", "")
                .blockingFirst().getResponse().getCommentId();
        CommentViewModel viewModel = viewModelFor(video);
        await(() -> viewModel.getCommentList().getValue() != null && find(viewModel, "Delete me") != null);

        viewModel.deleteComment(id);
        await(() -> find(viewModel, "Delete me") == null);
        assertNull(find(viewModel, "Delete me"));
        assertEquals(-1, likesOnServer(video, "Delete me"));
    }

    @Test
    public void commentsComeFifteenToAPageWithTheTotal() throws Exception {
        CommentApi api = CommunityApiHelper.Companion.getInstance().getMCommentApi();
        String video = videoId(4);
        for (int i = 0; i < 16; i++) api.createComment(video, "comment " + i, "").blockingFirst();
        CommentViewModel viewModel = viewModelFor(video);
        await(() -> viewModel.getCommentList().getValue() != null && viewModel.getCommentList().getValue().size() > 0);

        PagedList<Comment> list = viewModel.getCommentList().getValue();
        int firstPage = list.size();
        assertEquals("comment 14", list.get(firstPage - 1).getContent());
        list.loadAround(firstPage - 1);
        await(() -> list.size() == firstPage + 1);
        assertEquals("comment 15", list.get(firstPage).getContent());
        assertEquals(16L, (long) viewModel.getCommentTotal().getValue());
    }

    @Test
    public void anEmptyCommentIsRefusedAndAWrittenOneIsListed() throws Exception {
        String video = videoId(3);
        CommentViewModel viewModel = viewModelFor(video);
        await(() -> viewModel.getCommentList().getValue() != null);

        viewModel.createComment(video, "   ", "");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("empty comment", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_framework)).getText().toString());

        viewModel.createComment(video, "Nice shot", "");
        await(() -> viewModel.getCommentList().getValue().size() == 1);
        assertEquals("Nice shot", viewModel.getCommentList().getValue().get(0).getContent());
        assertEquals(1L, (long) viewModel.getCommentTotal().getValue());
    }
}
