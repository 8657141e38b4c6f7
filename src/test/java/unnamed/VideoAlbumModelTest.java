/*
 * Drives VideoAlbumModel.queryViewState on generated mp4 files and collects its first VideoState
 * emissions. The tests check whether a picked video is used as it is or transcoded to a cached
 * copy. Mp4Info.install runs before any query, and MediaEditJNI.writeMp4 writes each test video
 * into the temporary folder at the given size. pick binds a listener that records progress into
 * the per-test list before subscribing, so progress seen during one query lands in that list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvozo.media.tools.filter.MediaEditJNI;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.framework.model.bean.VideoInfo;
import com.renvozo.wide.videotool.ui.videoalbum.mvvm.VideoAlbumViewModel.CropStatus;
import com.renvozo.wide.videotool.ui.videoalbum.mvvm.VideoAlbumViewModel.VideoState;

import io.reactivex.Observable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The album's transcode decision when a video is picked. */
@RunWith(RobolectricTestRunner.class)
public class VideoAlbumModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared with the listener bound in pick, so a second pick appends to the same list unless the
     * test clears it.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final VideoAlbumModel model = new VideoAlbumModel();

    /**
     * take limits how many states are collected, and blockingGet waits for them on the test
     * thread; if fewer arrive and the stream never completes, the call keeps waiting.
     */
    private List<VideoState> pick(String path, int states) {
        model.bindListener(new VideoAlbumModel.CropProgressListener() {
            public void onLoadingChanged(boolean loading) { }
            public void onProgress(int p) { progress.add(p); }
        });
        return model.queryViewState(path).take(states).toList().blockingGet();
    }

    /**
     * 6000 is passed to writeMp4 as it stands, together with the width and height.
     */
    private String video(String name, int width, int height) throws Exception {
        File file = tmp.newFile(name);
        MediaEditJNI.writeMp4(file, 6000, width, height);
        return file.getPath();
    }

    /** 1080p goes to cache/crop/<sig>.mp4 at 720 wide, once; a second pick opens that copy without a cut. */
    @Test
    public void aVideoOverTheLimitsIsTranscodedOnceToTheCropCache() throws Exception {
        Mp4Info.install();
        String path = video("big.mp4", 1080, 1920);
        // Four states: index 1 reports the crop decision, index 2 the start of the cut and index 3
        // its end.
        List<VideoState> states = pick(path, 4);
        assertTrue(states.get(1).getNeedCrop());
        assertEquals(CropStatus.PROGRESSBEGIN, states.get(2).getCropStatus());
        VideoState end = states.get(3);
        assertEquals(CropStatus.PROGRESSEND, end.getCropStatus());
        assertTrue(end.isCropSuccess());
        VideoInfo info = end.getVideoInfo();
        File copy = new File(info.getCropedPath());
        // The copy is named by SignatureUtils.sign of the source path, so the same path maps to
        // the same cached file on later picks.
        assertEquals(new File(PathUtil.Companion.getCacheSubDir("crop"), SignatureUtils.sign(path) + ".mp4"), copy);
        // buildCropPath with true must leave no file behind; only the copy in the crop cache
        // remains.
        assertFalse(new File(CutParams.CutPaths.buildCropPath(path, true)).exists());
        // The written copy itself is read back, not just the reported size.
        assertEquals(720, Mp4Info.read(copy.getPath()).width);
        // A 1080 by 1920 source scaled to 720 wide keeps its ratio: 1920 times 720 divided by 1080
        // is 1280.
        assertEquals(1280, info.getShowHeight());
        // The last progress value to reach the listener must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));

        progress.clear();
        // Two states suffice because no cut runs; the cached copy is found under the same signed
        // name.
        VideoState again = pick(path, 2).get(1);
        assertFalse(again.getNeedCrop());
        assertEquals(copy.getPath(), again.getVideoInfo().getCropedPath());
        assertEquals(720, again.getVideoInfo().getShowWidth());
        // No progress at all means no cut ran.
        assertTrue(progress.isEmpty());
    }

    /** A cut that cannot write its copy still ends (unsuccessful); a cut the user cancels ends canceled only. */
    @Test
    public void aFailedCutEndsUnsuccessfulAndACanceledOneOnlyCanceled() throws Exception {
        Mp4Info.install();
        String path = video("big.mp4", 1080, 1920);
        assertTrue(new File(CutParams.CutPaths.buildCropPath(path, true)).mkdirs()); // a folder in the way: the write fails
        // The timeout turns a stream that never reaches four states into an error after five
        // seconds instead of a hang.
        List<VideoState> states = model.queryViewState(path).take(4).timeout(5, TimeUnit.SECONDS).toList().blockingGet();
        assertEquals(CropStatus.PROGRESSBEGIN, states.get(2).getCropStatus());
        assertEquals(CropStatus.PROGRESSEND, states.get(3).getCropStatus());
        assertFalse(states.get(3).isCropSuccess());
        // buildCropPath with false names a different output, which must not exist after the failed
        // cut.
        assertFalse(new File(CutParams.CutPaths.buildCropPath(path, false)).exists());

        // Replaces the listener bound earlier, so progress from this cut reaches only this one.
        model.bindListener(new VideoAlbumModel.CropProgressListener() {
            public void onLoadingChanged(boolean loading) { }
            public void onProgress(int p) { model.isAvailable(); } // the user cancels during the cut
        });
        // Five states are asked for but only four arrive, so the one-second timeout fires;
        // onErrorResumeNext turns it into completion, and toList still emits the four collected
        // states.
        states = model.queryViewState(video("other.mp4", 1080, 1920)).take(5).timeout(1, TimeUnit.SECONDS)
                .onErrorResumeNext(Observable.empty()).toList().blockingGet();
        assertEquals(4, states.size());
        // The fourth state reports a cancel, and the size check shows no end state follows it.
        assertEquals(CropStatus.PROGRESSCANCEL, states.get(3).getCropStatus());
    }

    @Test
    public void aVideoWithinTheLimitsIsUsedAsItIs() throws Exception {
        Mp4Info.install();
        // 1280 by 720 is within the limits, so the second state already reports OPENEND.
        VideoState state = pick(video("small.mp4", 1280, 720), 2).get(1);
        assertEquals(CropStatus.OPENEND, state.getCropStatus());
        assertFalse(state.getNeedCrop());
        // No cropped path is set when the source is used directly.
        assertNull(state.getVideoInfo().getCropedPath());
    }
}
