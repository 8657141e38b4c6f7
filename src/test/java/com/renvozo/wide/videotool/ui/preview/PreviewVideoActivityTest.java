/*
 * Opens PreviewVideoActivity through startPreview over a clip copied from assets, with a voiceover
 * entity carrying three timed lyric lines, and reads the editor controller behind the view model
 * by reflection. One test checks that lyric times are scaled by the clip's speed and cut to its
 * length, that each subtitle is written as a PNG, and which filter shaders reach the timeline. The
 * other two check the restore offer that the module's checkRestore makes at a feed after a preview
 * was opened, once with the clip on disk and once after it is deleted.
 */
package com.renvozo.wide.videotool.ui.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.TextureView;
import android.view.ViewGroup;

import com.renvozo.library.media.model.SubtitleInfo;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.framework.model.AsideEffectEntity;
import com.renvozo.wide.framework.model.MtLrcEntity;
import com.renvozo.wide.framework.moduleprotocal.ModuleVideoToolInterface;
import com.renvozo.wide.videotool.model.RecordEntity;
import com.renvozo.wide.videotool.model.SpeedMode;
import com.renvozo.wide.videotool.ui.preview.mvvm.PreviewVideoViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import unnamed.MVEditor;
import unnamed.ModuleManager;
import unnamed.PathUtil;
import unnamed.PreviewOptionUtils;
import unnamed.R;

/** The preview over a clip: its subtitle PNGs, and the restore of a preview left half-way. */
@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {
    private File clip;
    private AsideEffectEntity aside;

    @Before
    public void setUp() throws Exception {
        Mp4Info.install();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File voice = new File(files, "aside.mp4");
        clip = new File(files, "clip.mp4");
        // Both files are copies of the same asset, replacing any left by an earlier test.
        for (File f : new File[]{voice, clip}) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("welcome.mp4")) {
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Three lyric lines at 0.5 to 1 s, 1 to 2 s and 2 to 3 s; only the second has a second
        // text.
        aside = new AsideEffectEntity(12, voice.getPath(), 20_000L, new ArrayList<>(Arrays.asList(
                new MtLrcEntity(0.5f, 1f, "一", null), new MtLrcEntity(1f, 2f, "二", "two"),
                new MtLrcEntity(2f, 3f, "三", null))), 0);
    }

    private PreviewVideoActivity open(RecordEntity record) {
        Activity from = Robolectric.setupActivity(Activity.class);
        PreviewVideoActivity.Companion.startPreview(from, new ArrayList<>(Arrays.asList(record)), aside, null, 0.049f, false);
        return Robolectric.buildActivity(PreviewVideoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Polls for up to 10 s, idling the looper and sleeping 20 ms per round, and fails if the
     * condition never held.
     */
    private static void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!check.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(check.call());
    }

    @Test
    public void importedClipsSubtitlesAreTimedBySpeedCutToTheClipAndDrawnAsPngs() throws Exception {
        // 5 s of source at x3: the subtitles at 0.5-1 s, 1-2 s and 2-3 s go to 1.5-3 s, 3-5 s (cut), none.
        // Its filter (MIZUASAGI) is a colour filter with three effects.
        PreviewVideoActivity preview = open(new RecordEntity(clip.getPath(), false, 1280, 544, 0, new Rect(),
                0, 5000, 2006, SpeedMode.Quick));
        ViewGroup player = preview.findViewById(R.id.fl_player_container_video_preview_videotool);
        ((TextureView) ((ViewGroup) player.getChildAt(0)).getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 306);
        Object controller = ReflectionHelpers.getField(
                ViewModelProviders.of(preview).get(PreviewVideoViewModel.class), "mMVEditorController");
        // The subtitle list stays null until the controller has built it.
        await(() -> ReflectionHelpers.callInstanceMethod(controller, "getSubtitleList") != null);
        List<SubtitleInfo> subtitles = ReflectionHelpers.callInstanceMethod(controller, "getSubtitleList");
        // At ×3, the first line starts at 0.5 × 3 = 1.5 s and lasts 1.5 s. The second starts at 3
        // s, but its 6 s end passes the 5 s clip, so its duration is cut to 2000 ms. The third
        // starts past the end and is dropped.
        assertEquals(2, subtitles.size());
        assertEquals(1500, subtitles.get(0).getStartPos());
        assertEquals(1500, subtitles.get(0).getDuration());
        assertEquals(3000, subtitles.get(1).getStartPos());
        assertEquals(2000, subtitles.get(1).getDuration());
        File png = new File(subtitles.get(1).getTextFile());
        assertEquals(PathUtil.Companion.getFilesSubDir("subtitle/"), png.getParentFile());
        // The first four bytes must be the PNG signature: 0x89 followed by "PNG".
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        // The four filters reach the timeline: one shader per part of each filter's data, at its level.
        MVEditor editor = ReflectionHelpers.callInstanceMethod(controller, "getMvEditor");
        // The poll returns an empty map until the timeline editor exists, so it can keep going
        // instead of failing on null.
        Callable<Map<Long, int[]>> shaders = () -> editor.getTimeLineEditor() == null ? Map.of()
                : ReflectionHelpers.getField(editor.getTimeLineEditor().getTimeLine(), "shaders");
        await(() -> shaders.call().size() == 5);
        Map<Integer, Integer> levels = new HashMap<>();
        // Each shader is keyed by its first value, with its second, the level, kept as the value;
        // the expected map fixes both the set of ids and the levels 0 to 4.
        for (int[] shader : shaders.call().values()) levels.put(shader[0], shader[1]);
        assertEquals(Map.of(20061, 2, 100051, 0, 100021, 3, 100022, 4, 100041, 1), levels);
    }

    private RecordEntity recorded() {
        return new RecordEntity(clip.getPath(), true, 0, 0, 0, new Rect(), 0, -1, 0, SpeedMode.Normal);
    }

    @Test
    public void aPreviewLeftHalfWayIsOfferedAtTheFeedAndReopens() throws Exception {
        RecordEntity record = recorded();
        // The preview is opened and never finished, which leaves its state for checkRestore to
        // find.
        open(record);
        Activity feed = Robolectric.setupActivity(Activity.class);
        boolean[] restored = {false};
        assertTrue(ModuleManager.getInstance().get(ModuleVideoToolInterface.class)
                .checkRestore(feed, r -> { restored[0] = r; return kotlin.Unit.INSTANCE; }));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restored[0]);
        Intent reopened = shadowOf(feed).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), reopened.getComponent().getClassName());
        // The reopened intent is marked with key_is_from_restore and carries the original record's
        // clip path.
        assertTrue(reopened.getBooleanExtra("key_is_from_restore", false));
        assertEquals(clip.getPath(), ((RecordEntity) reopened.getParcelableArrayListExtra("key_record_entities").get(0)).getFilePath());
    }

    @Test
    public void aPreviewWhoseClipIsGoneIsClearedWithoutADialog() throws Exception {
        open(recorded());
        // Deleting the clip after opening leaves saved preview state that points at a missing
        // file.
        assertTrue(clip.delete());
        int dialogs = ShadowDialog.getShownDialogs().size();
        Activity feed = Robolectric.setupActivity(Activity.class);
        // With the clip gone, checkRestore returns false, and the dialog count must stay the same.
        assertFalse(ModuleManager.getInstance().get(ModuleVideoToolInterface.class)
                .checkRestore(feed, r -> kotlin.Unit.INSTANCE));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(clip.createNewFile());
        // Loading the saved state returns null after the check, even with the clip file back: the
        // state was cleared, not just skipped.
        assertNull(PreviewOptionUtils.Companion.loadRestoreState());
    }
}
