/*
 * Runs the path from one recorded clip through PreviewVideoActivity's export, the publish fragment
 * and FeedActivity's upload against local test servers, and ends by reading the user's works list.
 * signIn starts CommunityServer and stores an access token for user 1001 in both the token store
 * and ApiManager, and it comes before any request. waitFor drives the main looper in 20 ms steps
 * of moving clock for up to 30 s, while the export and uploads report back through that looper.
 * UploadServer.failNext sets how many upload attempts fail, first to force a retry and then to let
 * it succeed.
 */
package com.renvozo.wide.videotool.ui.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.standin.UploadServer;
import com.renvozo.wide.community.ui.feed.FeedActivity;
import com.renvozo.wide.community.ui.userpage.mvvm.UserPageRepository;
import com.renvozo.wide.framework.model.AsideEffectEntity;
import com.renvozo.wide.framework.model.PublishParam;
import com.renvozo.wide.stubserver.CommunityServer;
import com.renvozo.wide.videotool.model.RecordEntity;
import com.renvozo.wide.videotool.model.SpeedMode;
import com.renvozo.wide.videotool.ui.preview.mvvm.PreviewVideoViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import unnamed.AccountTokenStore;
import unnamed.ApiManager;
import unnamed.ExecutorUtil;
import unnamed.ExportPreviewFragment;
import unnamed.PathUtil;
import unnamed.PreviewOptionUtils;
import unnamed.PublishPreviewFragment;
import unnamed.PublishRestoreUtils;
import unnamed.R;

/** Export from the preview, the hand-off to the feed, and the publish there (with a retry). */
@RunWith(RobolectricTestRunner.class)
public class PreviewExportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper with its clock moving on, as a device's does (the save's clock is SystemClock). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is 30 s of wall time, and the final assert reports a condition that never came
        // true.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void signIn() throws Exception {
        CommunityServer.start();
        // the start runs the account SDK's init on its executor: let it end before signing in
        ThreadPoolExecutor sdk = (ThreadPoolExecutor) ExecutorUtil.getExecutor();
        // Waits until the account SDK's executor has no running task and an empty queue, so its
        // setup cannot overwrite the token stored below.
        waitFor(() -> sdk.getActiveCount() == 0 && sdk.getQueue().isEmpty());
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        // The token is issued by CommunityServer for id 1001, the same id whose works are fetched
        // at the end.
        bean.setAccess_token(CommunityServer.tokenFor(1001));
        bean.setId_ex("1001");
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        // ApiManager is given the token too, so its requests carry it, alongside the copy kept
        // under the SDK's client id.
        ApiManager.Companion.getInstance().setAccessToken(bean.getAccess_token());
    }

    @Test
    public void exportWritesVideoAndCoverAndTheFeedPublishesThemAfterARetry() throws Exception {
        Mp4Info.install();
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both directories report ample space, so the export's free-space check passes.
        ShadowStatFs.registerStats(PathUtil.Companion.getBaseDir(), 100_000, 100_000, 100_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        File clip = new File(app.getFilesDir(), "clip.mp4");
        try (InputStream in = app.getAssets().open("welcome.mp4")) {
            Files.copy(in, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ArrayList<RecordEntity> records = new ArrayList<>();
        // One normal-speed record over the copied clip is the whole recording being previewed.
        records.add(new RecordEntity(clip.getPath(), true, 720, 1280, 0, new Rect(), 0, 1000, 0, SpeedMode.Normal));

        // What the camera's "next" does.
        Activity camera = Robolectric.setupActivity(Activity.class);
        // startPreview is called from a plain activity, and the preview is then built from the
        // intent it sent.
        PreviewVideoActivity.Companion.startPreview(camera, records,
                new AsideEffectEntity(12, clip.getPath(), 1000L, new ArrayList<>(), 0), null, 0.05f, false);
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        ViewGroup player = preview.findViewById(R.id.fl_player_container_video_preview_videotool);
        // The TextureView is the first child of the player container's first child. A 720 by 306
        // surface, about 2.35 to 1, lets the player start and produce the cover bitmap.
        TextureView render = (TextureView) ((ViewGroup) player.getChildAt(0)).getChildAt(0);
        render.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 306);
        waitFor(() -> ViewModelProviders.of(preview).get(PreviewVideoViewModel.class).getCoverBitmap() != null);

        Thread.sleep(600); // the shared fast-tap guard
        preview.findViewById(R.id.tv_export_video_preview_videotool).performClick();
        // A one-element array lets the poll keep the export fragment's progress bar while that
        // fragment is still showing, before the publish fragment appears.
        ProgressBar[] bar = new ProgressBar[1];
        waitFor(() -> {
            ExportPreviewFragment export = (ExportPreviewFragment) preview.getSupportFragmentManager()
                    .findFragmentByTag("ExportVideoFragment");
            if (export != null && export.getView() != null) bar[0] = export.getView().findViewById(R.id.pb_export_preview_videotool);
            return preview.getSupportFragmentManager().findFragmentByTag("PublishVideoFragment") != null;
        });
        // A progress below the maximum shows the bar was read mid-export.
        assertTrue(bar[0].getProgress() < bar[0].getMax());

        PublishPreviewFragment publish = (PublishPreviewFragment) preview.getSupportFragmentManager()
                .findFragmentByTag("PublishVideoFragment");
        // A 70-character title; the assert below expects only its first 60 characters in the
        // publish parameters.
        String longTitle = new String(new char[70]).replace('\0', 'a');
        ((EditText) publish.getView().findViewById(R.id.et_desc_publish_preview_videotool)).setText(longTitle);
        Thread.sleep(600);
        publish.getView().findViewById(R.id.iv_back_publish_preview_videotool).performClick();
        // Back from publish opens FeedActivity with no extras, so no publish request is sent.
        Intent back = shadowOf(preview).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), back.getComponent().getClassName());
        assertNull(back.getExtras());
        Thread.sleep(600);
        publish.getView().findViewById(R.id.tv_publish_preview_videotool).performClick();
        Intent feedIntent = shadowOf(preview).getNextStartedActivity();
        // Publish opens the feed with a PublishParam under extra_publish_video, which the new
        // FeedActivity below is built from.
        PublishParam param = feedIntent.getParcelableExtra("extra_publish_video");
        assertNull(PreviewOptionUtils.Companion.loadRestoreState()); // the feed has it now: no restore offer
        assertEquals(longTitle.substring(0, 60), param.getTitle());
        File video = new File(param.getVideoPath());
        assertEquals(PathUtil.Companion.getExportDir(), video.getParentFile());
        // The video is written to the export directory as "Wide-", digits and ".mp4", and must not
        // be empty; the cover is a non-empty .jpg.
        assertTrue(video.getName().matches("Wide-\\d+\\.mp4") && video.length() > 0);
        assertTrue(param.getCoverPath().endsWith(".jpg") && new File(param.getCoverPath()).length() > 0);

        // A fresh feed takes the request; every upload attempt fails, the item offers a retry.
        UploadServer.failNext(30);
        // Built from the publish intent, the feed starts the upload as soon as it is set up.
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, feedIntent).setup().get();
        RecyclerView rows = feed.findViewById(R.id.rv_publish_feed_community);
        waitFor(() -> rows.getChildCount() == 1
                && rows.getChildAt(0).findViewById(R.id.tv_retry_publish_community).isShown());
        // While the retry is offered, the parameters are kept as the first restore entry.
        assertEquals(param, PublishRestoreUtils.Companion.checkRestoreData().get(0));
        // the row lies below the video, whose name, title and counters stay readable
        RecyclerView cards = feed.findViewById(R.id.rv_feed_community);
        waitFor(() -> cards.getChildCount() > 0);
        View card = cards.getChildAt(0);
        int[] cardAt = new int[2], rowAt = new int[2];
        card.getLocationOnScreen(cardAt);
        rows.getChildAt(0).getLocationOnScreen(rowAt);
        // The bottom of the first video card must be at or above the top of the publish row.
        assertTrue(cardAt[1] + card.getHeight() <= rowAt[1]);
        // With no failures left, the retry's uploads succeed, and the restore data is cleared once
        // the publish completes.
        UploadServer.failNext(0);
        rows.getChildAt(0).findViewById(R.id.tv_retry_publish_community).performClick();
        waitFor(() -> PublishRestoreUtils.Companion.checkRestoreData() == null);
        // The bytes the server stored under the published video_url and cover_url must equal the
        // local export and cover files.
        assertArrayEquals(Files.readAllBytes(video.toPath()), UploadServer.file(CommunityServer.lastParams().get("video_url")));
        assertArrayEquals(Files.readAllBytes(new File(param.getCoverPath()).toPath()),
                UploadServer.file(CommunityServer.lastParams().get("cover_url")));

        UserPageRepository works = new UserPageRepository();
        List<String> titles = new ArrayList<>();
        // observeForever needs no lifecycle owner; each non-null result adds its first work's
        // title.
        works.getWorksLiveData().observeForever(w -> { if (w != null) titles.add(w.getData().get(0).getTitle()); });
        works.refreshWorks("1001");
        waitFor(() -> !titles.isEmpty());
        // The first work's title equals the 60-character title that was published.
        assertEquals(param.getTitle(), titles.get(0));
    }
}
