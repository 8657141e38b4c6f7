/*
 * Drives the feed under Robolectric, starting from the launcher screen with the welcome marked
 * shown and waiting until the server's first page has loaded. Helpers poll a condition while
 * pumping the main looper, read the activity's player by reflection, and settle a page so its
 * video view gets a surface and plays. The tests then check several outcomes. Paging or closing
 * ends each earlier MediaPlayer. A refresh reports a watched video exactly once. The share sheet
 * sits at the bottom and opens the report screen with the video's id. Saving writes the file. A
 * later start shows the fresh first page.
 */
package com.renvozo.wide.community.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvozo.library.avplayer.render.TextureRenderView;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.community.ui.feed.widget.ShareItemEnum;
import com.renvozo.wide.community.ui.report.ReportActivity;
import com.renvozo.wide.community.ui.report.ReportActivityTest;
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity;
import com.renvozo.wide.stubserver.CommunityServer;
import com.renvozo.wide.ui.main.StartupActivity;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import unnamed.AppConfigure;
import unnamed.BaseFeedVideoActivity;
import unnamed.R;
import unnamed.SavePathHelper;
import unnamed.ShareItemEntity;

/**
 * The feed, reached from the launcher: seeded videos play and their covers load, the player left
 * is freed, a refresh reports the video watched once, and the share dialog, at the
 * bottom of the screen, reports and saves a video.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls for up to 20 seconds, advancing the looper clock 20 ms and sleeping 10 ms of real time
     * each round so work on other threads can progress too; the final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads two fields by reflection, the activity's player and that player's mediaPlayer; returns
     * null while no player exists yet, so callers can poll before playback starts.
     */
    private static MediaPlayer playing(BaseFeedVideoActivity feed) throws Exception {
        Field player = BaseFeedVideoActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        Object avPlayer = player.get(feed);
        if (avPlayer == null) return null;
        Field media = avPlayer.getClass().getDeclaredField("mediaPlayer");
        media.setAccessible(true);
        return (MediaPlayer) media.get(avPlayer);
    }

    /** Shows page i, as a settled scroll does, and gives its video view a surface. */
    private static MediaPlayer page(FeedActivity feed, RecyclerView pager, int i) throws Exception {
        pager.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        // scrollToPosition does not report a settled scroll, so the test calls the idle callback
        // itself, after the layout pass above has created the page's view.
        pager.getLayoutManager().onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TextureRenderView view = pager.getLayoutManager().findViewByPosition(i).findViewById(R.id.trv_video_feed_community);
        // Robolectric never creates a real surface, so one is handed in with a fixed 320x480 size;
        // the wait below then needs the player to report playing.
        view.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 480);
        waitFor(() -> {
            try {
                MediaPlayer mp = playing(feed);
                return mp != null && mp.isPlaying();
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so reflection failures are
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        return playing(feed);
    }

    /** The launcher hands on to the feed (the welcome was shown on an earlier start), which opens. */
    private ActivityController<FeedActivity> startFeed() throws Exception {
        Mp4Info.install();
        // With the welcome marked shown, the launcher must hand on to the feed, which the assert
        // below checks.
        AppConfigure.Companion.markWelcomeShown();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launch).setup();
        // 1100 ms of looper time lets a hand-off scheduled up to that long after setup fire before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class, next).setup();
        RecyclerView pager = controller.get().findViewById(R.id.rv_feed_community);
        // the server's first page has come (in place of a page cached by an earlier start)
        waitFor(() -> pager.getAdapter().getItemCount() >= 5 && !ReflectionHelpers.<Boolean>getField(controller.get(), "refreshing"));
        return controller;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as a device does
    public void seededVideosPlayWithTheirCoversAndPagingOrClosingFreesThePlayerLeft() throws Exception {
        // Started before startFeed so the first page, covers and videos are served from it.
        CommunityServer.start();
        ActivityController<FeedActivity> controller = startFeed();
        FeedActivity feed = controller.get();
        RecyclerView pager = feed.findViewById(R.id.rv_feed_community);
        View card = pager.getLayoutManager().findViewByPosition(0);
        ImageView cover = card.findViewById(R.id.iv_video_cover_feed_community);
        ImageView avatar = card.findViewById(R.id.iv_user_head_feed_community);
        // Under NATIVE graphics the images decode to real bitmaps, so both views must hold a
        // BitmapDrawable before paging begins.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable && avatar.getDrawable() instanceof BitmapDrawable);
        List<MediaPlayer> players = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            players.add(page(feed, pager, i));
            // the length read from the stand-in's MP4, through the cache proxy
            assertEquals(feed.getCurrentEntity().getDuration() * 1000, players.get(i).getDuration());
            // Every page left behind must already be in END, so at most the current player is
            // alive at any time.
            for (int j = 0; j < i; j++) {
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(j)).getState());
            }
        }
        controller.pause().stop().destroy();
        // Closing the activity must also end the player of the last page shown, index 4.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(4)).getState());
    }

    @Test
    public void aRefreshReportsTheViewOnceAndTheShareDialogReportsTheVideo() throws Exception {
        ReportActivityTest.signIn(1001);
        FeedActivity feed = startFeed().get();
        RecyclerView pager = feed.findViewById(R.id.rv_feed_community);
        page(feed, pager, 1);
        RecommendEntity watched = feed.getCurrentEntity();
        // The refresh replaces the current entity, and leaving the watched video must send its
        // play report.
        feed.getRefreshLayout().autoRefresh();
        waitFor(() -> feed.getCurrentEntity() != watched);
        waitFor(() -> playCount(watched.getId()) > 0);
        // About 0.6 s more of looper time gives any second report the chance to land, so a count
        // of exactly 1 shows that only one was sent.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals(1, playCount(watched.getId()));

        // Earlier starts are cleared so the next started activity read below is the report screen.
        shadowOf(app).clearNextStartedActivities();
        String id = feed.getCurrentEntity().getId();
        // After the refresh the current video is at position 0, so that card's share button is
        // used.
        pager.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_share_feed_community).performClick();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_item_list_common);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        items.getLocationInWindow(at); // the sheet's list sits at the bottom of the screen
        // The list's top y plus its height must equal the root height, so its bottom edge is the
        // screen's: with a root of 800, a list 200 high must sit at y 600.
        assertEquals(items.getRootView().getHeight(), at[1] + items.getHeight());
        BaseQuickAdapter adapter = (BaseQuickAdapter) items.getAdapter();
        // Calls the click listener directly for the Report entry, as a tap on that row would.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (((ShareItemEntity) adapter.getData().get(i)).getShareType() == ShareItemEnum.Report) {
                adapter.getOnItemClickListener().onItemClick(adapter, null, i);
            }
        }
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(2, report.getIntExtra("extra_type", 0));
        assertEquals(id, report.getStringExtra("extra_id"));

        // "Save video" downloads the video through the cache and copies it to the album
        pager.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_share_feed_community).performClick();
        // The sheet is opened again, so the adapter is read from the newest dialog, not the one
        // used for the report.
        adapter = (BaseQuickAdapter) ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_item_list_common)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (((ShareItemEntity) adapter.getData().get(i)).getShareType() == ShareItemEnum.Video) {
                adapter.getOnItemClickListener().onItemClick(adapter, null, i);
            }
        }
        // The saved file is named after the video id in the save path; the wait needs both a
        // non-empty file and the Saved toast, read from the toast's own text view.
        File saved = new File(SavePathHelper.INSTANCE.getSavePath(), id + ".mp4");
        waitFor(() -> saved.length() > 0 && ShadowToast.getLatestToast() != null && "Saved".equals(((TextView)
                ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_framework)).getText().toString()));
    }

    @Test
    public void aLaterStartPutsTheFreshFirstPageInPlaceOfTheCachedOne() throws Exception {
        CommunityServer.start();
        // The first start loads 5 items; the next page brings the total to 7, and a further
        // request past the end only shows a toast.
        ActivityController<FeedActivity> earlier = startFeed();
        Object newest = earlier.get().getAdapter().getData().get(0);
        earlier.get().getViewModel().markRecommendRead(""); // page 2 (2 videos), the last loaded: cached
        waitFor(() -> earlier.get().getAdapter().getItemCount() == 7);
        earlier.get().getViewModel().markRecommendRead(""); // past the last page, the feed says so
        waitFor(() -> ShadowToast.getLatestToast() != null && "No more data".equals(((TextView)
                ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_framework)).getText().toString()));
        earlier.pause().stop().destroy();
        // The second start must show 5 items again, headed by the same newest video, so the fresh
        // first page has taken the place of the cached one.
        List<Object> shown = startFeed().get().getAdapter().getData();
        assertEquals(5, shown.size());
        assertEquals(((RecommendEntity) newest).getId(), ((RecommendEntity) shown.get(0)).getId());
    }

    /** The play count that the community stand-in keeps for a video. */
    private static int playCount(String id) {
        // Reads play_counter from the server's video detail; an IO failure is rethrown unchecked
        // so the method can be called inside a waitFor lambda.
        try (InputStream in = new URL("http://preapi.service.example/video/detail.json?video_id=" + id).openStream()) {
            JsonObject answer = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), JsonObject.class);
            return answer.getAsJsonObject("response").get("play_counter").getAsInt();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
