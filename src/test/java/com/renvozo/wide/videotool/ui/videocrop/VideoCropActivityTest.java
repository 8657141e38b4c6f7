/*
 * Checks the video crop screen through Robolectric: each test writes a 12 s 1280×720 MP4, opens
 * the screen with the intent its launcher builds, and gives the player a surface by hand. It then
 * drives the speed selector and the section bar with drags and checks the shown toast, the window
 * length, the saved state and the intent that Next starts. assertPlays polls the view model until
 * loading ends, then reads the first clip of the editing session to confirm its path and speed.
 */
package com.renvozo.wide.videotool.ui.videocrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.media.model.mv.VideoMetadata;
import com.renvozo.media.tools.filter.MediaEditJNI;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.framework.model.AsideEffectEntity;
import com.renvozo.wide.framework.model.bean.VideoInfo;
import com.renvozo.wide.videotool.model.RecordEntity;
import com.renvozo.wide.videotool.model.SpeedMode;
import com.renvozo.wide.videotool.ui.preview.FakePreviewActivity;
import com.renvozo.wide.videotool.ui.videocrop.crop.ChooseVideoSectionBar;
import com.renvozo.wide.videotool.ui.videocrop.mvvm.VideoCropViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import unnamed.R;

import static com.renvozo.wide.videotool.ui.videoalbum.VideoAlbumActivityTest.swipe;

/** The crop screen's rules: the player gets the clip and leaves loading, a speed the source is too short for, the 5 to 20 s window, a speed kept over a rotation. */
@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void quickIsRefusedForA12sSourceAndTheWindowStaysWithin5To20s() throws Exception {
        File file = tmp.newFile("v.mp4");
        // The voiceover entity describes the same file, so this run takes the path where a
        // voiceover comes with the clip.
        ActivityController<VideoCropActivity> controller = openCrop(file, new AsideEffectEntity(12, file.getPath(), 20_000L, new ArrayList<>(), 0));
        VideoCropActivity crop = controller.get();
        ChooseVideoSectionBar bar = crop.findViewById(R.id.videotool_video_crop_cropbar);
        View rate = crop.findViewById(R.id.rate_select_videocrop);
        VideoCropViewModel player = ViewModelProviders.of(crop).get(VideoCropViewModel.class);
        assertPlays(player, file, 1f);

        // This drag on the rate selector asks for the quick speed, which the next lines show is
        // refused with a toast.
        swipe(rate, 10, 100, 10, 10);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_framework);
        assertEquals(crop.getString(R.string.import_limit_quick_videotool), toast.getText().toString());
        // After the refusal the window still spans the whole 12 s source; the 50 ms tolerance
        // absorbs pixel-to-time rounding.
        assertEquals(12_000, bar.getVideoCropEnd() - bar.getVideoCropStart(), 50);
        Bundle state = new Bundle(); // what a rotation restores: the speed taken, ×1
        controller.saveInstanceState(state);
        assertEquals(1, state.getInt("KEY_FOR_VIDEO_RATE"));

        // The opposite drag picks the slow speed, which the player must now apply as 0.25.
        swipe(rate, 10, 10, 10, 100);
        assertPlays(player, file, 0.25f);
        // The right handle is found by position, as the second child of the bar's third child.
        View rightHandle = ((ViewGroup) bar.getChildAt(2)).getChildAt(1);
        // Dragging the right handle to x = 0 cannot shrink the window below the 5 s minimum.
        swipe(bar, rightHandle.getLeft() + 1, 10, 0, 10);
        assertEquals(5_000, bar.getVideoCropEnd() - bar.getVideoCropStart(), 50);
        // Dragging it to the full width stops at the 20 s maximum; this exceeds the 12 s source
        // only because ×0.25 was chosen, whereas at ×1 it stayed at 12 s.
        swipe(bar, rightHandle.getLeft() + 1, 10, bar.getWidth(), 10);
        assertEquals(20_000, bar.getVideoCropEnd() - bar.getVideoCropStart(), 50);

        // a rotation keeps ×0.25: the bar still reaches 20 s, and Next hands the clip on at that speed
        controller.recreate();
        // Restoring after recreate posts work to the main looper, so the new views are only read
        // once it has run.
        shadowOf(Looper.getMainLooper()).idle();
        VideoCropActivity recreated = controller.get();
        ChooseVideoSectionBar restored = recreated.findViewById(R.id.videotool_video_crop_cropbar);
        View handle = ((ViewGroup) restored.getChildAt(2)).getChildAt(1);
        swipe(restored, handle.getLeft() + 1, 10, restored.getWidth(), 10);
        assertEquals(20_000, restored.getVideoCropEnd() - restored.getVideoCropStart(), 50);
        recreated.findViewById(R.id.iv_finish_crop_videotool).performClick();
        ArrayList<RecordEntity> records = shadowOf(recreated).getNextStartedActivity().getParcelableArrayListExtra("key_record_entities");
        // Slow is the mode matching the ×0.25 picked before the rotation, so the speed survived
        // recreation.
        assertEquals(SpeedMode.Slow, records.get(0).getSpeedMode());
    }

    @Test
    public void withoutAVoiceoverTheClipPlaysAndNextOpensThePreview() throws Exception {
        File file = tmp.newFile("v.mp4");
        VideoCropActivity crop = openCrop(file, null).get(); // the tool's own album passes no voiceover
        assertPlays(ViewModelProviders.of(crop).get(VideoCropViewModel.class), file, 1f);
        crop.findViewById(R.id.iv_finish_crop_videotool).performClick();
        // Without a voiceover, Next goes to the preview screen, read from the intent Robolectric
        // captured.
        assertEquals(FakePreviewActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the crop screen on a 12 s clip written to file, as the album starts it, and gives its player a surface. */
    private static ActivityController<VideoCropActivity> openCrop(File file, AsideEffectEntity aside) throws Exception {
        // Installed before the clip is written and the screen reads it.
        Mp4Info.install();
        MediaEditJNI.writeMp4(file, 12_000, 1280, 720);
        // Path, 12 000 ms duration and 1280×720 size match the file written just above.
        VideoInfo info = new VideoInfo(file.getPath(), null, 12_000, 1280, 720, 1280, 720, 30f, 1_000_000L, null, 0);
        // A plain activity serves as the caller, so the launcher builds its intent exactly as in
        // the app.
        Activity album = Robolectric.setupActivity(Activity.class);
        VideoCropActivity.Launcher.start(album, info, aside, 0.05f);
        ActivityController<VideoCropActivity> controller = Robolectric.buildActivity(VideoCropActivity.class,
                shadowOf(album).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The TextureView is the first child of the container's first child; the availability
        // callback is invoked directly with 720×405, the same 16:9 ratio as 1280×720.
        ViewGroup container = controller.get().findViewById(R.id.crop_video_container_videotool);
        ((TextureView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 405);
        return controller;
    }

    /** The editor holds the clip at the given speed, and render-ready has ended the loading state. */
    private static void assertPlays(VideoCropViewModel player, File file, float speed) throws Exception {
        // Polls for at most 10 s; if loading never ends, the loop exits and the final assertion
        // fails.
        long end = System.currentTimeMillis() + 10_000;
        while (player.getLoadingLiveData().getValue() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The clip checked is the first metadata entry of the session's MV info.
        VideoMetadata clip = (VideoMetadata) player.getSession().getMVInfo().getMetadata().get(0);
        assertEquals(file.getPath(), clip.getPath());
        assertEquals(speed, clip.getSpeed(), 0.001f);
        assertFalse(player.getLoadingLiveData().getValue());
    }
}
