/*
 * Cuts a generated 1080 by 1920 MP4 with a VideoCutter from VideoEditorProvider and cancels from
 * inside a progress callback. The test checks that cut then returns false, that onCanceled is the
 * last callback, and that no output file is left. open attaches a plain logging Listener, and the
 * test replaces it with one that also cancels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.media.tools.filter.MediaEditJNI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The album's cut of a large clip, as VideoAlbumModel asks for it, cancelled while it runs. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    @Test
    public void cancelDuringTheCutLeavesNoOutput() throws Exception {
        VideoCutter cutter = open();
        File out = new File(tmp.getRoot(), "out.tmp.mp4");
        // Only onProgress is overridden, so began, ended and canceled are still logged. The cancel
        // is requested from within the cut's own progress callback.
        cutter.setCutListener(new Listener() {
            @Override
            public void onProgress(VideoCutter editor, double progress, double total) {
                editor.cancel();
            }
        });

        assertFalse(cutter.cut(task(out)));

        // canceled must be the last callback, so no ended may follow it.
        assertEquals("canceled", events.get(events.size() - 1));
        assertFalse(out.exists());
    }

    private VideoCutter open() throws Exception {
        File source = tmp.newFile("source.mp4");
        MediaEditJNI.writeMp4(source, 2000, 1080, 1920);
        VideoCutter cutter = VideoEditorProvider.obtain(RuntimeEnvironment.getApplication());
        assertTrue(cutter.open(source.getPath()));
        cutter.setCutListener(new Listener());
        return cutter;
    }

    private static EditTask task(File out) {
        EditTask task = new EditTask();
        task.setRegion(0, 0, 1080, 1920, 0, 2.0);
        // The output size, 720 by 1280, is smaller than the 1080 by 1920 source.
        task.setOutput(out.getPath(), 720, 1280);
        task.setFps(30f);
        return task;
    }

    /**
     * Non-static so its callbacks can append to this test's events list.
     */
    private class Listener implements VideoCutter.CutListener {
        public void onBegan(VideoCutter editor) { events.add("began"); }
        public void onProgress(VideoCutter editor, double progress, double total) { events.add("progress " + progress + "/" + total); }
        public void onEnded(VideoCutter editor) { events.add("ended"); }
        public void onCanceled(VideoCutter editor) { events.add("canceled"); }
    }
}
