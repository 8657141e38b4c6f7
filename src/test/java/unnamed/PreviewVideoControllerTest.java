/*
 * Builds a PreviewVideoController over one recorded 1000 ms clip at normal speed, then checks that
 * subtitles are trimmed to that length and that an export writes the file, reports progress and
 * refuses a second save while one is running. setUp writes a 3000-byte file of zeros as the clip.
 * start must come after any applySubtitles call: it creates and launches the player, makes the
 * render surface available by hand and waits until the controller reports a duration of 1000 ms.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvozo.library.media.model.SubtitleInfo;
import com.renvozo.wide.videotool.model.RecordEntity;
import com.renvozo.wide.videotool.model.SpeedMode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The preview's controller over one recorded 1 s clip: subtitles cut to the clip, and export. */
@RunWith(RobolectricTestRunner.class)
public class PreviewVideoControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class Host extends FragmentActivity implements ListenerRegistry {
        @Override
        public void addListener(LifecycleListener lifecycleListener) {
        }
    }

    private PreviewVideoController controller;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        Host host = Robolectric.setupActivity(Host.class);
        container = new FrameLayout(host);
        host.setContentView(container);
        File clip = tmp.newFile("clip.mp4");
        Files.write(clip.toPath(), new byte[3000]);
        ArrayList<RecordEntity> records = new ArrayList<>();
        records.add(new RecordEntity(clip.getPath(), true, 720, 1280, 0, new Rect(), 0, 1000, 0, SpeedMode.Normal));
        controller = new PreviewVideoController(container, host, 720, 306, records, null, 0, true);
    }

    private void start() throws InterruptedException {
        controller.createPlayer();
        controller.launch();
        // The controller's view is at index 0 of the container, and its first child is the
        // TextureView.
        TextureView renderView = (TextureView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        renderView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 306);
        await(() -> controller.getDuration() == 1000);
    }

    @Test
    public void subtitlesAreCutToTheRecordedClip() throws Exception {
        // The numbers are start and duration in ms. inside runs from 200 to 500 and is kept whole.
        // over runs from 800 to 1300 and is cut at 1000, leaving 200. after starts at 1000, the
        // clip's end, and is dropped.
        SubtitleInfo inside = new SubtitleInfo("a.png", "", 200, 300);
        SubtitleInfo over = new SubtitleInfo("b.png", "", 800, 500);
        SubtitleInfo after = new SubtitleInfo("c.png", "", 1000, 100);
        controller.applySubtitles(new ArrayList<>(Arrays.asList(inside, over, after)));
        start();
        // The trim may land after start returns, so the test waits for it instead of asserting at
        // once.
        await(() -> over.getDuration() == 200);
        assertEquals(Arrays.asList(inside, over), controller.getSubtitleList());
        assertEquals(300, inside.getDuration());
    }

    @Test
    public void exportWritesTheFileWithProgressAndRefusesASecondSave() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        controller.setSaveListener(new SaveListener() {
            public void onSaveStart() { events.add("start"); }
            public void onSaveFailed(int errorCode) { events.add("failed"); }
            public void onSaveComplete() { events.add("complete"); }
            public void onSaveProgress(long progress, long duration) { events.add("progress"); }
        });
        start();
        File out = new File(tmp.getRoot(), "Wide-1.mp4");
        assertTrue(controller.exportVideo(out.getPath()));
        await(() -> events.contains("start"));
        // A second export while the first is still running returns false.
        assertFalse(controller.exportVideo(out.getPath()));
        await(() -> events.contains("complete"));
        // The save must start first, and a progress report must come before anything else.
        assertEquals(Arrays.asList("start", "progress"), events.subList(0, 2));
        assertTrue(out.length() > 0);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Each round advances the looper's clock by 20 ms and sleeps 5 ms; 500 rounds put a
            // limit on the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }
}
