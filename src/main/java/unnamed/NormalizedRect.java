/*
 * Converts a pixel Rect into fractions of the video size and flips the y axis so values grow
 * upward from the bottom edge. Pixel width and height are kept without getters.
 */
package unnamed;

import android.graphics.Rect;

public class NormalizedRect {
    private float left;
    private float right;
    private float bottom;
    private float top;

    private int width;
    private int height;

    public NormalizedRect(Rect region, float videoWidth, float videoHeight) {
        left = region.left / videoWidth;
        right = region.right / videoWidth;

        //y轴方向翻转
        bottom = (videoHeight - region.bottom) / videoHeight;
        // Top 100 and bottom 300 in a 1000-pixel-high video give bottom 0.7 and top 0.9.
        top = (videoHeight - region.top) / videoHeight;

        width = region.width();
        height = region.height();
    }

    public float getLeft() {
        return left;
    }

    public float getBottom() {
        return bottom;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }
}
