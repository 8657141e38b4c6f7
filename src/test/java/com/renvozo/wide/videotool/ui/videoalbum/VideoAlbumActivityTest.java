/*
 * Drives the video import path from end to end under Robolectric. A fake MediaStore provider lists
 * two clips written to disk, and the camera screen opens the album. The test taps the one clip the
 * album lists, trims it on the crop screen and follows the started intents through to the preview.
 * Each screen's started intent is taken from its Robolectric shadow and used to build the next
 * activity, while await and swipe idle the main looper so posted work runs. The final asserts tie
 * the crop bar's positions, the chosen speed and a centred crop band to the RecordEntity the
 * preview receives.
 */
package com.renvozo.wide.videotool.ui.videoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.media.tools.filter.MediaEditJNI;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.videotool.model.RecordEntity;
import com.renvozo.wide.videotool.model.SpeedMode;
import com.renvozo.wide.videotool.ui.camera.CameraActivity;
import com.renvozo.wide.videotool.ui.camera.CameraTest;
import com.renvozo.wide.videotool.ui.preview.FakePreviewActivity;
import com.renvozo.wide.videotool.ui.preview.PreviewVideoActivity;
import com.renvozo.wide.videotool.ui.videocrop.VideoCropActivity;
import com.renvozo.wide.videotool.ui.videocrop.crop.ChooseVideoSectionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.GlobalEditorListener;
import unnamed.R;

/** From the camera's import: a listed video, cut to a window at ×0.25, reaches the preview. */
@RunWith(RobolectricTestRunner.class)
public class VideoAlbumActivityTest {
    /** Robolectric has no media provider: this one keeps MediaStore's video rows in SQLite. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each provider instance owns its own in-memory database, and setUp makes a new provider
         * for each test, so rows from one test are not seen by the next.
         */
        private SQLiteDatabase db;
        @Override public boolean onCreate() {
            // Passing null to SQLiteDatabase.create gives an in-memory database; the table has
            // only the three columns that addVideo fills.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_data TEXT, duration INTEGER, date_added INTEGER)");
            return true;
        }
        /**
         * The table name is fixed, so every MediaStore URI the album queries reads this same
         * table; grouping and having are not used.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("video", columns, where, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI, in the form a provider's insert usually
            // returns.
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private MediaProvider media;

    @Before
    public void setUp() {
        Mp4Info.install();
        // Registering under MediaStore.AUTHORITY sends MediaStore queries made through a resolver
        // to this provider; the instance is kept so addVideo can insert into it directly.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A clip of this length and size, made on disk and listed in MediaStore (straight into the provider: a resolver refuses _data). */
    private String addVideo(String name, int durationMs, int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), name);
        // The file is written before its row is listed, so the path stored under DATA exists by
        // the time the album reads it.
        MediaEditJNI.writeMp4(file, durationMs, width, height);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        row.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /**
     * Polls the check for up to 10 s, idling the main looper and sleeping 20 ms between tries so
     * UI work and background threads can move on. The final assertTrue fails the test if the check
     * is still false at the deadline, and a check that throws ends the wait at once.
     */
    private static void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!check.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(check.call());
    }

    /**
     * Sends one down, move and up gesture at 0, 50 and 100 ms after now, jumping straight from the
     * first point to the second with no moves in between. It then idles the main looper so any
     * handlers the view posted on release run before the caller reads its state.
     */
    public static void swipe(View view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The album as the camera's import opens it (request 10010), with the camera's voiceover. */
    private static Activity openFromCamera() throws Exception {
        File voice = new File(RuntimeEnvironment.getApplication().getFilesDir(), "aside.mp4");
        MediaEditJNI.writeMp4(voice, 20_000, 0, 0);
        ActivityController<CameraActivity> controller = CameraTest.openCamera(voice);
        CameraActivity camera = controller.get();
        Thread.sleep(600); // past the shared fast-tap guard
        camera.findViewById(R.id.iv_import_camera_videotool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the import tap started an activity for a result with the camera's request
        // code before the album's intent is taken from the same shadow.
        assertEquals(10010, shadowOf(camera).getNextStartedActivityForResult().requestCode);
        Intent album = shadowOf(camera).getNextStartedActivity();
        // Closing the camera frees it for the next test.
        controller.pause().stop().destroy();
        // setup takes the album through create, start and resume with the camera's intent, so it
        // sees the extras the camera passed.
        return Robolectric.buildActivity(VideoAlbumActivity.class, album).setup().get();
    }

    /**
     * Finds the list by position rather than by id: it is the second child of the content view's
     * root, so a layout that reorders those children breaks this cast.
     */
    private static RecyclerView list(Activity album) {
        return (RecyclerView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void aListedVideoCutToAWindowAtQuarterSpeedGivesThePreviewItsRecords() throws Exception {
        // Only the 8-second clip's path is kept, since the 4-second one is expected not to be
        // listed, as the item count of 1 below checks.
        String path = addVideo("clip.mp4", 8_000, 1280, 720);
        addVideo("short.mp4", 4_000, 1280, 720);
        Activity album = openFromCamera();
        RecyclerView list = list(album);
        // The adapter fills from the provider after setup, so this waits until at least one row
        // view is laid out.
        await(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // peek leaves the intent queued so that the next line can take it.
        await(() -> shadowOf(album).peekNextStartedActivity() != null);
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoCropActivity.class.getName(), next.getComponent().getClassName());
        // The crop screen is kept as a controller so it can be torn down after its output has been
        // handed on.
        ActivityController<VideoCropActivity> cropScreen = Robolectric.buildActivity(VideoCropActivity.class, next).setup();
        VideoCropActivity crop = cropScreen.get();
        // the crop's looped preview gets its surface: its editor's GL application is made
        ViewGroup player = crop.findViewById(R.id.crop_video_container_videotool);
        ((TextureView) ((ViewGroup) player.getChildAt(0)).getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 306);
        // Waits until the listener's alive value reads false before the test touches the crop
        // controls.
        await(() -> !GlobalEditorListener.INSTANCE.getAppAliveData().getValue());

        View rate = crop.findViewById(R.id.rate_select_videocrop);
        // A vertical drag on the rate control is what selects the speed that the record later
        // reports as Slow.
        swipe(rate, 10, 10, 10, 100);
        ChooseVideoSectionBar bar = crop.findViewById(R.id.videotool_video_crop_cropbar);
        float middle = bar.getWidth() / 2f;
        // Drags rightwards from the bar's middle by an eighth of its width; the assert below needs
        // the window to start past zero and to be exactly 20000 wide in the bar's units.
        swipe(bar, middle, 10, middle + bar.getWidth() / 8f, 10);
        long start = bar.getVideoCropStart();
        long end = bar.getVideoCropEnd();
        assertTrue(start > 0 && end - start == 20_000);
        crop.findViewById(R.id.iv_finish_crop_videotool).performClick();

        // The crop screen hands its output to FakePreviewActivity first, and that screen's own
        // started intent is the real preview.
        Intent fake = shadowOf(crop).getNextStartedActivity();
        Activity fakePreview = Robolectric.buildActivity(FakePreviewActivity.class, fake).setup().get();
        cropScreen.pause().stop().destroy(); // the crop finished: its editor goes, the preview may start
        // the editor's end may reach the preview on another thread: wait for it
        Intent[] started = new Intent[1];
        // started keeps the intent once it has been seen, because getNextStartedActivity removes
        // it from the shadow's queue. Without it, the extra call that await makes after the loop
        // would get null and fail.
        await(() -> {
            // Each poll also advances the main looper's clock by 50 ms so that delayed posts
            // become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return started[0] != null || (started[0] = shadowOf(fakePreview).getNextStartedActivity()) != null;
        });
        Intent preview = started[0];
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        List<RecordEntity> records = preview.getParcelableArrayListExtra("key_record_entities");
        RecordEntity record = records.get(0);
        assertEquals(path, record.getFilePath());
        assertEquals(SpeedMode.Slow, record.getSpeedMode());
        // The record's raw times are the bar's times scaled by 0.25 and truncated: a bar start of
        // 12000 gives a raw start of 3000, and a bar end of 32000 gives 8000.
        assertEquals((long) (start * 0.25f), record.getRawStart());
        assertEquals((long) (end * 0.25f), record.getRawEnd());
        // The clip rect spans the full 1280 width and a band 1280/2.35 high, about 544.7, centred
        // on 360, which is half of the 720 height. 360 - 272.3 truncates to 87 and 360 + 272.3 to
        // 632, so the expected rect is (0, 87, 1280, 632).
        float band = 1280 / 2.35f;
        assertEquals(new Rect(0, (int) (360 - band / 2), 1280, (int) (360 + band / 2)), record.getClipRect());
    }
}
