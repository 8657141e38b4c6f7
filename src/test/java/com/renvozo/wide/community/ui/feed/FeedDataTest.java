/*
 * Exercises the feed's view model without an activity, against the local community server. Each
 * test starts from an empty cached page, a running server and an empty access token, with the
 * recommend list observed so its LiveData stays active. Loads are started through removeRecommend
 * and markRecommendRead. await pumps the main looper until the list or the error LiveData shows
 * the expected value, and then the test asserts.
 */
package com.renvozo.wide.community.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.DefaultTaskExecutor;
import android.arch.lifecycle.LiveData;
import android.os.Looper;
import com.renvozo.wide.community.ui.feed.viewmodel.RecommendViewmodel;
import com.renvozo.wide.framework.db.WideDatabase;
import com.renvozo.wide.framework.db.entity.ErrorMsg;
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity;
import com.renvozo.wide.stubserver.CommunityServer;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.ApiManager;
import unnamed.FeedViewModel;
import unnamed.R;
import unnamed.SavePathHelper;

/** The feed's data: cursor pages of feed/recommend, the cached last page, video/action, a save the album refuses. */
@RunWith(RobolectricTestRunner.class)
public class FeedDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RecommendViewmodel viewModel;
    /**
     * Observed forever in setUp; a Room-backed LiveData with no active observer does not run its
     * query.
     */
    private LiveData<List<RecommendEntity>> list;

    @Before
    public void setUp() throws Exception {
        // the list's Room queries run on the shared disk executor, which an earlier test can leave busy
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor());
        // the cached page is process-wide: a feed opened by an earlier test may have left one
        clearCachedPage();
        CommunityServer.start();
        // The API manager is a shared instance, so a token set by another test in the same process
        // is reset here.
        ApiManager.Companion.getInstance().setAccessToken("");
        viewModel = new RecommendViewmodel(app, new FeedViewModel());
        list = viewModel.getRecommendList("");
        list.observeForever(l -> { });
    }

    @After
    public void tearDown() throws Exception {
        clearCachedPage();
        // Restarted in case a test stopped it, as the server-down test does.
        CommunityServer.start();
    }

    private static void clearCachedPage() throws InterruptedException {
        // Room rejects queries on the main thread, so the clear runs on its own thread and join
        // waits for it to finish.
        Thread clear = new Thread(() -> WideDatabase.Companion.getInstance().getAsideCategoryDao().clearRecommends());
        clear.start();
        clear.join();
    }

    /**
     * Gives up after 10 seconds without asserting; each test checks the outcome itself after await
     * returns.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * False while the list is null or empty, so polling continues until a page has arrived.
     */
    private boolean firstIs(String title) {
        return list.getValue() != null && !list.getValue().isEmpty() && list.getValue().get(0).getTitle().equals(title);
    }

    @Test
    public void scrollingOnLoadsTheNextCursorPage() throws Exception {
        // An empty id loads the first page: 5 entries headed by Video 7.
        viewModel.removeRecommend("");
        await(() -> firstIs("Video 7"));
        assertEquals(5, list.getValue().size());
        // The next request must carry cursor 5, matching the 5 entries already shown, and returns
        // the 2 remaining, headed by Video 2.
        viewModel.markRecommendRead("");
        await(() -> firstIs("Video 2"));
        assertEquals("5", CommunityServer.lastParams().get("cursor"));
        assertEquals(2, list.getValue().size());
    }

    @Test
    public void withTheServerDownTheCachedPageShows() throws Exception {
        viewModel.removeRecommend("");
        await(() -> firstIs("Video 7"));
        // Stopped once the first page is cached, so a new view model's load fails and sets an
        // error while its list still shows the cached page.
        CommunityServer.stop();
        RecommendViewmodel restarted = new RecommendViewmodel(app, new FeedViewModel());
        LiveData<ErrorMsg> error = restarted.getErrorMessages();
        error.observeForever(e -> { });
        LiveData<List<RecommendEntity>> cached = restarted.getRecommendList("");
        cached.observeForever(l -> { });
        restarted.removeRecommend("");
        await(() -> error.getValue() != null && cached.getValue() != null);
        assertNotNull(error.getValue());
        assertEquals("Video 7", cached.getValue().get(0).getTitle());
    }

    @Test
    public void theActionReachesTheServer() throws Exception {
        // The progress 40f reaches the server as the text 40.0, Java's float formatting.
        viewModel.sendAction("play", "107", 40f);
        await(() -> "107".equals(CommunityServer.lastParams().get("video_id")));
        assertEquals("play", CommunityServer.lastParams().get("type"));
        assertEquals("40.0", CommunityServer.lastParams().get("progress"));
    }

    @Test
    public void aSaveTheAlbumRefusesReportsDownloadFailedNotSaved() throws Exception {
        viewModel.removeRecommend("");
        await(() -> firstIs("Video 7"));
        File album = new File(SavePathHelper.INSTANCE.getSavePath());
        File[] left = album.listFiles();
        for (File f : left == null ? new File[0] : left) f.delete();
        album.delete();
        // A plain file where the album folder should be makes the copy after download fail, and
        // the error must be the download-failed string.
        assertTrue(album.createNewFile()); // a plain file where the album folder should be
        try {
            LiveData<ErrorMsg> error = viewModel.getErrorMessages();
            LiveData<Integer> progress = viewModel.getUnreadMessageCount();
            error.observeForever(e -> { });
            progress.observeForever(p -> { });
            viewModel.cacheVideoUrl(list.getValue().get(0).getVideo_url());
            await(() -> error.getValue() != null);
            assertEquals(app.getString(R.string.download_fail_framenwork), error.getValue().getMsg());
            assertFalse(Integer.valueOf(205).equals(progress.getValue()));
        } finally {
            // Deleted in finally so later tests can create the album folder again.
            album.delete();
        }
    }
}
