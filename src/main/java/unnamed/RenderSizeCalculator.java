package unnamed;

import android.content.Context;

/**
 * Size of a render view showing a video inside a view area: layout mode 0 fits the whole video
 * inside the area, 1 fills the area (the video overflows on one side). A positive pixel aspect
 * (sarNum/sarDen) widens or narrows the video first.
 */
public class RenderSizeCalculator {

    public static int[] calculateSize(Context context, int layoutMode, int viewWidth, int viewHeight,
                                      int videoWidth, int videoHeight, int sarNum, int sarDen) {
        float videoAspect = (float) videoWidth / videoHeight;
        if (sarNum > 0 && sarDen > 0) {
            videoAspect = videoAspect * sarNum / sarDen;
        }
        // Example: a 1920x1080 video in a 1080x1920 view gives 1.78 > 0.56. Mode 0 returns
        // 1080x608, and mode 1 returns 3413x1920.
        boolean widthBound = videoAspect > (float) viewWidth / viewHeight;
        if (layoutMode == 1) {
            widthBound = !widthBound;
        }
        return widthBound ? new int[]{viewWidth, Math.round(viewWidth / videoAspect)}
                : new int[]{Math.round(viewHeight * videoAspect), viewHeight};
    }
}
