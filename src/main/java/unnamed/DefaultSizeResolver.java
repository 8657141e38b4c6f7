/*
 * Builds a Size2 directly from two Android measure specs, taking each spec's size, ignoring its
 * mode and adjusting nothing.
 */
package unnamed;

import android.view.View;

public class DefaultSizeResolver implements SizeResolver {
    @Override
    public Size2 calculate(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        return new SizeResolver.Size2(measuredWidth, measuredHeight);
    }
}
