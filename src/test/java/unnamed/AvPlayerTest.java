/*
 * Builds an AvPlayer over a tiny synthetic MP4, on both the system-player path and the other one,
 * records listener callbacks as strings, and checks the order of playback events, pause, seek and
 * looping. setUp installs Mp4Info and writes a 1000 ms, 320x240 clip. build wires a
 * TextureRenderView whose surface is made available by hand. Playback time moves forward only
 * through idle, which advances the main looper's clock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.renvozo.library.avplayer.render.TextureRenderView;
import com.renvozo.mtplayer.Mp4Info;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AvPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String clip;
    /**
     * A CopyOnWriteArrayList lets the test read events while callbacks are adding to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Mp4Info.install();
        clip = writeMp4(folder.newFile("clip.mp4"), 1000, 320, 240);
    }

    @Test
    public void welcomeBuildReportsPreparedProgressCompletionOnBothPaths() throws Exception {
        // true means setUseSystemPlayer(true).
        for (boolean hardware : new boolean[]{true, false}) {
            events.clear();
            AvPlayer player = build(hardware, false);
            player.start();
            // 400 ms of looper time, a real 250 ms pause for work off the looper, then 700 ms
            // more: 1100 ms in all, which is past the 1000 ms clip.
            idle(400);
            Thread.sleep(250);
            idle(700);
            assertEquals(1000, player.getDuration());
            int prepared = events.indexOf("state1");
            int progress = events.indexOf("progress");
            int completed = events.indexOf("completed");
            // indexOf gives -1 for a missing event, and a -1 for progress or completion breaks the
            // chain of comparisons; the event list is the failure message.
            assertTrue(events.toString(), prepared >= 0 && prepared < progress && progress < completed);
            assertFalse(player.isPlaying());
        }
    }

    @Test
    public void pauseHoldsPositionSeekMovesItAndLoopKeepsPlaying() {
        for (boolean hardware : new boolean[]{true, false}) {
            AvPlayer player = build(hardware, false);
            player.start();
            idle(300);
            player.pause();
            long paused = player.getCurrentPosition();
            idle(300);
            assertFalse(player.isPlaying());
            // The position must not move during 300 ms of looper time while paused.
            assertEquals(paused, player.getCurrentPosition());
            player.seekTo(800);
            // 10 ms lets the seek be handled; the position must then read exactly 800.
            idle(10);
            assertEquals(800, player.getCurrentPosition());

            events.clear();
            AvPlayer looping = build(hardware, true);
            looping.start();
            // 2500 ms is two and a half clip lengths, so a player that does not loop would already
            // have completed.
            idle(2500);
            assertTrue(looping.isPlaying());
            assertFalse(events.contains("completed"));
        }
    }

    private AvPlayer build(boolean hardware, boolean loop) {
        Application app = RuntimeEnvironment.getApplication();
        TextureRenderView view = new TextureRenderView(app);
        view.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        AvPlayer player = new AvPlayer.PlayerBuilder(app)
                .setSourcePath(clip)
                .setUseSystemPlayer(hardware)
                .setController(view)
                .setLooping(loop)
                .setSpeed(1f)
                .setAutoPlay(false)
                .setProgressEnabled(true)
                .setProgressInterval(50)
                .build();
        player.setListener(new AvPlayer.EmptyPlayerListener() {
            @Override
            public void onStateChanged(int state) {
                events.add("state" + state);
            }

            @Override
            public void onProgress(int progress, long position) {
                // Only values strictly between 0 and 100 count, so reports at the very start and
                // end are not taken as mid-play progress.
                if (progress > 0 && progress < 100) {
                    events.add("progress");
                }
            }

            @Override
            public void onCompletion() {
                events.add("completed");
            }
        });
        return player;
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's clock by ms and runs the tasks that fall due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** An MP4 holding only a movie header and one track header: enough to read length and size. */
    private static String writeMp4(File file, int durationMs, int width, int height) throws Exception {
        ByteBuffer mvhd = box("mvhd", 100);
        // In the 100-byte mvhd, offset 20 holds the timescale of 1000 units per second and offset
        // 24 the duration in those units, so durationMs reads as milliseconds.
        mvhd.putInt(20, 1000).putInt(24, durationMs);
        ByteBuffer tkhd = box("tkhd", 92);
        // tkhd width and height are 16.16 fixed point, hence the shift by 16; they sit at offsets
        // 84 and 88 of the 92-byte header.
        tkhd.putInt(84, width << 16).putInt(88, height << 16);
        ByteBuffer trak = box("trak", 8 + 92);
        trak.position(8);
        trak.put(tkhd.array());
        // The size is moov's 8-byte header plus mvhd (100) plus trak (8 + 92 = 100).
        ByteBuffer moov = box("moov", 8 + 100 + 100);
        moov.position(8);
        moov.put(mvhd.array()).put(trak.array());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 16-byte ftyp box comes first, with only the field at offset 8 set.
            out.write(box("ftyp", 16).putInt(8, 0x69736f6d).array());
            out.write(moov.array());
        }
        return file.getPath();
    }

    private static ByteBuffer box(String type, int size) {
        ByteBuffer b = ByteBuffer.allocate(size);
        // Each box starts with its big-endian 32-bit size, which includes the header, then its
        // four-byte type; the buffer position is left at 8 for the caller.
        b.putInt(size).put(type.getBytes());
        return b;
    }
}
