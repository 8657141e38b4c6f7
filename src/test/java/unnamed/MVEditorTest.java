/*
 * Builds an MVEditor over two synthetic clips, 1000 ms at speed 1 and 2000 ms at speed 2, with a
 * separate speed for each clip. It then drives prepare, play, progress, seek, end and save through
 * the player the editor exposes. Listener callbacks go into events as strings, and await pumps the
 * main looper until a wanted string or condition shows up. The render view's surface is made
 * available by hand after setMVInfo, before the test waits for prepared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.library.media.model.mv.MVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The editor as PreviewVideoController builds it, over two clips: duration, play, seek, save. */
@RunWith(RobolectricTestRunner.class)
public class MVEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Serves as both the activity and the ListenerRegistry given to the builder; addListener drops
     * every lifecycle listener it is handed.
     */
    public static class Host extends Activity implements ListenerRegistry {
        @Override
        public void addListener(LifecycleListener lifecycleListener) {
        }
    }

    /**
     * A CopyOnWriteArrayList lets the test read events while callbacks are adding to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void playsTwoClipsAtTheirSpeedsAndSavesThem() throws Exception {
        Host host = Robolectric.setupActivity(Host.class);
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        PlayViewInfo viewInfo = new PlayViewInfo();
        viewInfo.setPlayViewContainer(container);
        viewInfo.setPlayViewType(1);
        MVSaveInfo saveInfo = new MVSaveInfo();
        saveInfo.setOutputWidth(720);
        saveInfo.setOutputHeight(1280);
        PlayerStrategyInfo strategy = new PlayerStrategyInfo();
        strategy.setAutoPlay(false);
        strategy.setLooping(false);
        strategy.setSavedAutoPrepared(false);
        strategy.setUpdateProgressInterval(20);
        MVInfo mvInfo = new MVInfo();
        mvInfo.addMetaData(clip("a.mp4", 1000, 1f));
        mvInfo.addMetaData(clip("b.mp4", 2000, 2f));

        MVEditor editor = new MVEditor.Builder(host, host)
                .withPlayViewInfo(viewInfo)
                .withSaveInfo(saveInfo)
                .withPlayerStrategyInfo(strategy)
                .withSeparateVideoSpeed(true)
                .addOnPlayerPlayListener(new PlayListener() {
                    public void onPlayPrepared() { events.add("prepared"); }
                    public void onPlayStart() { events.add("start"); }
                    public void onPlayPause() { events.add("pause"); }
                    public void onPlayEnd() { events.add("end"); }
                    public void onPlayProgress(long pos, long duration) { events.add("progress " + pos + "/" + duration); }
                })
                .addOnSaveListener(new SaveListener() {
                    public void onSaveStart() { events.add("save start"); }
                    public void onSaveFailed(int errorCode) { events.add("save failed"); }
                    public void onSaveComplete() { events.add("save complete"); }
                    public void onSaveProgress(long pos, long duration) { events.add("save progress"); }
                })
                .build();
        editor.setMVInfo(mvInfo);
        // The editor's view is at index 0 of the container; its first child is the TextureView and
        // its second is the cover checked during the save.
        TextureView renderView = (TextureView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        renderView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);

        await(() -> events.contains("prepared"));
        MVPlayerController player = editor.getPlayer();
        // Each clip's duration is divided by its speed: 1000 / 1 + 2000 / 2 = 2000 ms.
        assertEquals(1000 + 2000 / 2, player.getDuration());

        player.start();
        await(() -> events.contains("start"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of looper time, a progress report of exactly 500 out of 2000 is expected.
        await(() -> events.contains("progress 500/2000"));
        player.seekTo(1500);
        // The new position is reported at once, with no idling between the seek and the read.
        assertEquals(1500, player.getCurrentPosition());
        // From 1500, another 500 ms of looper time reaches the 2000 ms end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> events.contains("end"));

        File out = new File(tmp.getRoot(), "out.mp4");
        player.save2(out.getPath());
        View cover = ((ViewGroup) container.getChildAt(0)).getChildAt(1);
        // The cover must be visible before the test gives 64 ms of looper time and waits for the
        // save to start and report progress.
        await(() -> cover.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(64));
        await(() -> events.contains("save start"));
        await(() -> events.contains("save progress"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        await(() -> events.contains("save complete"));
        // The expected size is the two input files added together: 1000 * 3 + 2000 * 3 bytes.
        assertEquals(3000 + 6000, Files.size(out.toPath()));
    }

    private VideoMetadata clip(String name, long durationMs, float speed) throws Exception {
        File file = tmp.newFile(name);
        // Three zero bytes per millisecond of duration; duration, size and speed come from the
        // metadata set below, not from these bytes.
        Files.write(file.toPath(), new byte[(int) durationMs * 3]);
        VideoMetadata metadata = new VideoMetadata(file.getPath());
        metadata.setDuration(durationMs);
        metadata.setWidth(720);
        metadata.setHeight(1280);
        metadata.setSpeed(speed);
        return metadata;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 s; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
