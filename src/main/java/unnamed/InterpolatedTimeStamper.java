/*
 * Remaps timestamps through an optional cubic Bezier curve over a window of length × 1,000,000,
 * passing them through unchanged when no curve has been set.
 */
package unnamed;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

public class InterpolatedTimeStamper extends PreviewFrameListener {

    private final long duration = 1000 * 1000;
    private Interpolator interpolator;
    private float scaledDuration;

    public InterpolatedTimeStamper(long length) {
        scaledDuration = length * duration;
    }

    @Override
    public long stamp(long time) {
        // Past the window, time is returned as is. Inside it, with length 2 the window is
        // 2,000,000, so time 500,000 becomes getInterpolation(0.25) × 2,000,000.
        if (interpolator == null || time > scaledDuration) return time;
        float t = time / scaledDuration;
        return (long) (interpolator.getInterpolation(t) * scaledDuration);
    }

    public void setBezierInterpolator(float x1, float y1, float x2, float y2) {
        interpolator = PathInterpolatorCompat.create(x1, y1, x2, y2);
    }
}
