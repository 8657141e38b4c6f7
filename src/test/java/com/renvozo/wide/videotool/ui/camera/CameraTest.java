/*
 * Drives CameraActivity end to end under Robolectric. setUp copies a bundled asset as the
 * voiceover clip, and openCamera asks the video-tool module to start the camera from a plain
 * activity, then builds the activity from the intent that was sent. Helpers hold the record button
 * by dispatching touch-down and touch-up through the activity while the main looper is pumped in
 * real time, and await polls a condition for up to ten seconds. Tests read the activity's view
 * model, and through reflection its camera controller, to check recorded sections, filter
 * rendering, deletion and the restore offer. tearDown destroys the activity so the next test can
 * open a camera.
 */
package com.renvozo.wide.videotool.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.app.AlertDialog;

import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.videotool.ui.camera.mvvm.CameraViewModel;
import com.renvozo.wide.framework.model.AsideEffectEntity;
import com.renvozo.wide.framework.moduleprotocal.ModuleVideoToolInterface;
import com.renvozo.wide.videotool.model.RecordEntity;
import com.renvozo.wide.videotool.model.SpeedMode;
import com.renvozo.wide.videotool.ui.camera.controller.render.MTFilterRendererProxy;
import com.renvozo.wide.videotool.ui.preview.PreviewVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.CameraController2;
import unnamed.CameraOptionHolder;
import unnamed.ModuleManager;
import unnamed.PathUtil;
import unnamed.R;

/** Recording on the camera, from the voiceover picker's "use". */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Kept so tearDown can drive the same activity through the rest of its lifecycle; camera is
     * the activity it built.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity camera;

    @Before
    public void setUp() throws Exception {
        Mp4Info.install();
        // The clip replaces any copy an earlier test left, so the entity built in openCamera
        // always points at a complete file.
        File voice = new File(RuntimeEnvironment.getApplication().getFilesDir(), "aside.mp4");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("welcome.mp4")) {
            Files.copy(in, voice.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        controller = openCamera(voice);
        camera = controller.get();
    }

    /** The camera as the program opens it for a voiceover, over a back camera, with its permissions and space. */
    public static ActivityController<CameraActivity> openCamera(File voice) {
        // One back-facing camera is registered at id 0 so the controller has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // An earlier test's camera may still hold the one-camera-at-a-time condition.
        ((ConditionVariable) ReflectionHelpers.getStaticField(CameraController2.class, "cameraClosed")).open();
        // Camera, audio and both storage permissions are granted up front so the activity starts
        // without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both the app's base directory and the data directory report 100,000 blocks total, free
        // and available, so a free-space check before recording passes.
        ShadowStatFs.registerStats(PathUtil.Companion.getBaseDir(), 100_000, 100_000, 100_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        // A bare activity plays the picker: gotoCameraActivity starts the camera from it, and its
        // shadow then holds the intent that was sent.
        Activity picker = Robolectric.setupActivity(Activity.class);
        ModuleManager.getInstance().get(ModuleVideoToolInterface.class).gotoCameraActivity(picker,
                new AsideEffectEntity(12, voice.getPath(), 20_000L, new ArrayList<>(), 0), false);
        // setup() takes the activity through create, start, resume and visible; the controller is
        // returned so the caller owns the rest of the lifecycle.
        return Robolectric.buildActivity(CameraActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
    }

    /** Closing the screen releases the camera for the next test. */
    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order, then idling the looper runs any work
        // posted during teardown before the next test opens a camera.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ViewModelProviders.of(camera) is scoped to the activity, so each call returns the instance
     * the activity and its fragments share.
     */
    private CameraViewModel viewModel() {
        return ViewModelProviders.of(camera).get(CameraViewModel.class);
    }

    /**
     * Polls for at most 10 s of wall time. Each round idles the looper and sleeps 20 ms so
     * background threads can progress, and the final assert fails the test if the condition never
     * became true.
     */
    private static void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!check.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(check.call());
    }

    /** A finger over the view's middle: the screen sees it first, as on a device. */
    private void touch(View view, int action) {
        // getLocationOnScreen gives the view's top-left corner, and half the width and height are
        // added to aim at its centre, with meta state 0.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }

    /**
     * Presses the record button for millis of wall time, pumping the looper every 20 ms so the
     * recorder's posted updates run while the finger is down, then lifts it.
     */
    private void recordSection(long millis) throws Exception {
        View button = camera.findViewById(R.id.record_btn_camera_videotool);
        touch(button, MotionEvent.ACTION_DOWN);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        touch(button, MotionEvent.ACTION_UP);
    }

    /** Records a section at ×1 and one at ×0.25, each listed once its clip is written. */
    private void recordTwoSections() throws Exception {
        // The first press waits until the view model reports isFrontCamera as true.
        await(() -> viewModel().isFrontCamera());
        // A 300 ms hold at the default speed must produce one listed record before the speed
        // changes.
        recordSection(300);
        await(() -> viewModel().getRecordList().size() == 1);
        // Tapping the second speed dot picks the speed the test later reads back as SpeedMode.Slow
        // for the second record.
        camera.findViewById(R.id.tv_speed_dot2_camera_videotool).performClick();
        recordSection(600);
        await(() -> viewModel().getRecordList().size() == 2);
        // The controls fade back in once a section ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void twoSectionsAtTwoSpeedsGiveTwoClipsAndNextOpensThePreviewWithBoth() throws Exception {
        recordTwoSections();
        List<RecordEntity> records = viewModel().getRecordList();
        assertEquals(SpeedMode.Normal, records.get(0).getSpeedMode());
        assertEquals(SpeedMode.Slow, records.get(1).getSpeedMode());
        assertTrue(records.get(0).isValid() && records.get(1).isValid());
        Rect band = records.get(0).getClipRect();
        // The clip band's width over its height must be 2.35 within 0.02; a band 1280 wide, for
        // example, passes at heights 540 to 549.
        assertEquals(2.35f, (float) band.width() / band.height(), 0.02f);
        // The restore data held by CameraOptionHolder already lists both sections, which is what
        // the restore test at the end relies on.
        assertEquals(2, CameraOptionHolder.Companion.getRestoreData().getRecordArray().size());

        CameraUIFragment ui = (CameraUIFragment) camera.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_camera_ui_videotool);
        // onFilterNext is called on the UI fragment directly, which skips any gesture that would
        // trigger it.
        ui.onFilterNext();
        await(() -> viewModel().getFilterIndex() != 0);
        // the colour stage renders through an MTFilterGLRender set with the chosen filter's data
        Object controller = ReflectionHelpers.getField(viewModel(), "cameraController");
        // The controller and its colour proxy are reached through reflection: first the view
        // model's cameraController field, then the controller's getMColorProxy method.
        MTFilterRendererProxy colour = ReflectionHelpers.callInstanceMethod(controller, "getMColorProxy");
        // Polls until the proxy's renderer is enabled, its filterRender field is set, and that
        // render's shadow holds a non-zero filterData. All three can turn true on a later looper
        // turn than the index change.
        await(() -> {
            Object render = ReflectionHelpers.getField(colour, "filterRender");
            return colour.getRenderer().isEnabled() && render != null
                    && (long) ReflectionHelpers.getField(Shadow.extract(render), "filterData") != 0;
        });

        // Next starts the preview, and the intent's key_record_entities list must equal the view
        // model's list, so both sections carry over in order.
        camera.findViewById(R.id.tv_next_camera_videotool).performClick();
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(records, preview.getParcelableArrayListExtra("key_record_entities"));
    }

    @Test
    public void switchingToAFilterWithSharpeningPutsTheSharpenStageInThePreview() throws Exception {
        CameraUIFragment ui = (CameraUIFragment) camera.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_camera_ui_videotool);
        // The preview manager and the sharpen proxy come from the same controller, so the renderer
        // checked below is the one the preview would run.
        Object controller = ReflectionHelpers.getField(viewModel(), "cameraController");
        Object preview = ReflectionHelpers.callInstanceMethod(controller, "getMPreviewManager");
        MTFilterRendererProxy sharpen = ReflectionHelpers.callInstanceMethod(controller, "getMSharpenProxy");
        ui.onFilterNext(); // YAMABUKI: no sharpening
        await(() -> viewModel().getFilterIndex() == 2005);
        ReflectionHelpers.callInstanceMethod(preview, "refreshProcessors"); // as each frame does first
        ui.onFilterNext(); // MIZUASAGI: sharpening
        await(() -> viewModel().getFilterIndex() == 2006);
        ReflectionHelpers.callInstanceMethod(preview, "refreshProcessors");
        // After the second refresh, the preview's activeProcessors list must hold the sharpen
        // proxy's renderer.
        assertTrue(ReflectionHelpers.<List<?>>getField(preview, "activeProcessors").contains(sharpen.getRenderer()));
    }

    @Test
    public void deletingTheLastSectionKeepsTheFirstAndItsClip() throws Exception {
        recordTwoSections();
        String first = viewModel().getRecordList().get(0).getFilePath();
        View delete = camera.findViewById(R.id.iv_delete_camera_videotool);
        // The first tap leaves both records in place: deleting takes two taps.
        delete.performClick();
        assertEquals(2, viewModel().getRecordList().size());
        String second = viewModel().getRecordList().get(1).getFilePath();
        delete.performClick();
        // The second tap removes the last record and its clip file. The wait follows the file's
        // removal, which can finish after the tap returns.
        await(() -> !new File(second).exists());
        assertEquals(1, viewModel().getRecordList().size());
        // The remaining record is the first one, by path, and its file is still on disk.
        assertEquals(first, viewModel().getRecordList().get(0).getFilePath());
        assertTrue(new File(first).isFile());
    }

    @Test
    public void aRecordingLeftHalfWayIsOfferedAgainAndReopensTheCamera() throws Exception {
        ModuleVideoToolInterface videoTool = ModuleManager.getInstance().get(ModuleVideoToolInterface.class);
        // A bare activity plays the feed that checkRestore is run from and that reopens the
        // camera.
        Activity feed = Robolectric.setupActivity(Activity.class);
        recordTwoSections();
        boolean[] restored = {false};
        // checkRestore returns true when it has a recording to offer and shows a dialog; the
        // callback stores the Boolean it is given.
        assertTrue(videoTool.checkRestore(feed, r -> { restored[0] = r; return kotlin.Unit.INSTANCE; }));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restored[0]);
        Intent reopened = shadowOf(feed).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), reopened.getComponent().getClassName());
        // The reopened camera intent carries key_for_from_restore_check set to true; the default
        // false would fail the assert.
        assertTrue(reopened.getBooleanExtra("key_for_from_restore_check", false));
    }
}
