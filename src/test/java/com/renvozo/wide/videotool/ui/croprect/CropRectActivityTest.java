/*
 * Builds a minimal MP4 on disk and opens CropRectActivity on it, passing start and end times in
 * the intent. It makes the texture view's surface available by hand and checks that OK returns the
 * centred 2.35 band in video pixels, with a rotation of 0. writeMp4 and box assemble the file as
 * nested boxes, each starting with its big-endian length and four-letter type.
 */
package com.renvozo.wide.videotool.ui.croprect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.framework.model.bean.VideoInfo;
import com.renvozo.wide.videotool.ui.videocrop.widget.TextureCropView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class CropRectActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 1920x1080 video under the 2.35 mask, untouched: the result is the centred 2.35 band in video pixels. */
    @Test
    public void okReturnsTheMaskedBandInVideoPixels() throws Exception {
        Mp4Info.install();
        VideoInfo info = new VideoInfo();
        // The clip is 8000 ms long at 1920 by 1080, so the 2.35 band spans the full width and part
        // of the height.
        info.setPath(writeMp4(folder.newFile("v.mp4"), 8000, 1920, 1080));
        Intent intent = new Intent().putExtra("CROP_VIDEO_INFO", (android.os.Parcelable) info)
                .putExtra("CROP_VIDEO_STARTTIME", 0L).putExtra("CROP_VIDEO_ENDTIME", 5000L);
        Activity activity = Robolectric.buildActivity(CropRectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextureCropView view = activity.findViewById(R.id.texture_croprect_videotool);
        // The view's listener is called by hand with a new SurfaceTexture at the view's laid-out
        // size; this runs whatever the activity does once a surface exists.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), view.getWidth(), view.getHeight());
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tv_ok_croprect).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        RectF rect = shadow.getResultIntent().getParcelableExtra("CROP_RESULT_RECT");
        // 1920 / 2.35 ≈ 817 rows, so the expected top is about 131.5 and the bottom about 948.5,
        // each within 1 px.
        float bandHeight = 1920 / 2.35f;
        assertEquals(0f, rect.left, 1f);
        assertEquals(1920f, rect.right, 1f);
        assertEquals((1080 - bandHeight) / 2, rect.top, 1f);
        assertEquals((1080 + bandHeight) / 2, rect.bottom, 1f);
        // The -1 default tells a missing degree apart from the expected 0.
        assertEquals(0, shadow.getResultIntent().getIntExtra("CROP_RESULT_DEGREE", -1));
    }

    /** An MP4 holding only a movie header and one track header: enough to read length and size. */
    private static String writeMp4(File file, int durationMs, int width, int height) throws Exception {
        // In a version-0 movie header, the timescale sits at offset 20 and the duration at 24. A
        // timescale of 1000 makes the duration milliseconds, so 8000 reads as 8 s.
        ByteBuffer mvhd = box("mvhd", 100);
        mvhd.putInt(20, 1000).putInt(24, durationMs);
        ByteBuffer tkhd = box("tkhd", 92);
        // The track header stores width and height as 16.16 fixed point at offsets 84 and 88,
        // hence the shift: 1920 becomes 1920 << 16.
        tkhd.putInt(84, width << 16).putInt(88, height << 16);
        // Each container's size must equal its 8-byte header plus its children, since a reader
        // trusts the first int: trak is 8 + 92, and moov is 8 + 100 + 100.
        ByteBuffer trak = box("trak", 8 + 92);
        // Position 8 skips the header that box already wrote, so the child lands right after it.
        trak.position(8);
        trak.put(tkhd.array());
        ByteBuffer moov = box("moov", 8 + 100 + 100);
        moov.position(8);
        moov.put(mvhd.array()).put(trak.array());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 16-byte file-type box: header, then a major-brand int at offset 8, with the last
            // four bytes left zero.
            out.write(box("ftyp", 16).putInt(8, 0x69736f6d).array());
            out.write(moov.array());
        }
        return file.getPath();
    }

    private static ByteBuffer box(String type, int size) {
        // allocate fills with zeros, so fields left unset read as 0. The size and the four type
        // bytes leave the position at 8 for the caller.
        ByteBuffer b = ByteBuffer.allocate(size);
        b.putInt(size).put(type.getBytes());
        return b;
    }
}
