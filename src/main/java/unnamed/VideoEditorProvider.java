package unnamed;

import android.content.Context;

import com.renvozo.media.tools.editor.VideoFilterEdit;

/**
 * Gives the album a cutter for one source video.
 */
public class VideoEditorProvider {
    public static VideoCutter obtain(Context context) {
        // Each call makes a new cutter, which the caller opens and releases.
        return new VideoFilterEdit(context);
    }
}
