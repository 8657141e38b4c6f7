/*
 * Lays out children like a FrameLayout but clips their drawing to a rectangle with separately
 * sized rounded corners. Radii come from XML attributes or setRadius. onSizeChanged builds a clip
 * Path from the view size and the radii, and dispatchDraw applies it before the children draw.
 * Until the first size change no path exists, so nothing is clipped.
 */
package engineer.echo.don.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.R;

public class DonFrameLayout extends FrameLayout {

    /**
     * This is only a default for the four corner fields, which are what the path actually uses.
     */
    private int radius;//圆角
    private int leftTopRadius;//左上角圆角
    private int rightTopRadius;//右上角圆角
    private int rightBottomRadius;//右下角圆角
    private int leftBottomRadius;//左下角圆角

    private Path clipPath;


    public DonFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public DonFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = null;
        if (attrs != null) {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.DonFrameLayout);
        }
        try {
            if (typedArray != null) {
                // Each corner falls back to dfl_radius: with dfl_radius 12px and only
                // dfl_left_top_radius 4px, the left-top corner is 4px and the other three are
                // 12px.
                radius = typedArray.getDimensionPixelSize(R.styleable.DonFrameLayout_dfl_radius, radius);
                leftTopRadius = typedArray.getDimensionPixelSize(R.styleable.DonFrameLayout_dfl_left_top_radius, radius);
                rightTopRadius = typedArray.getDimensionPixelSize(R.styleable.DonFrameLayout_dfl_right_top_radius, radius);
                rightBottomRadius = typedArray.getDimensionPixelSize(R.styleable.DonFrameLayout_dfl_right_bottom_radius, radius);
                leftBottomRadius = typedArray.getDimensionPixelSize(R.styleable.DonFrameLayout_dfl_left_bottom_radius, radius);
            } else {
                // Without attributes radius is still 0, so every corner is square.
                leftTopRadius = radius;
                rightTopRadius = radius;
                rightBottomRadius = radius;
                leftBottomRadius = radius;
            }

        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path spans the whole view, so it must be rebuilt on each size change or children
        // would be clipped to the old bounds.
        clipPath = buildRoundRectPath(w, h, leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (clipPath != null) {
            canvas.clipPath(clipPath);
            // Adds anti-aliasing and bitmap filtering to the paints used while the children draw.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
        //不調用super.dispatchDraw的話，子控件無法顯示出來。
        super.dispatchDraw(canvas);
    }


    /**
     * 設置圓角弧度
     *
     * @param radius
     */
    public void setRadius(int radius) {
        // Overwrites any per-corner values that came from XML.
        this.radius = radius;
        leftTopRadius = this.radius;
        rightTopRadius = this.radius;
        rightBottomRadius = this.radius;
        leftBottomRadius = this.radius;
        // Before the first size change there is no size yet, so the path is left for onSizeChanged
        // to build.
        if (clipPath != null) {
            clipPath = buildRoundRectPath(getWidth(), getHeight(), leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius);
        }
        invalidate();
    }


    private static Path buildRoundRectPath(int width, int height, int leftTop, int rightTop, int rightBottom, int leftBottom) {
        Path path = new Path();
        RectF rectF = new RectF(0, 0, width, height);
        float[] radius = new float[8];
        // addRoundRect takes x and y radii in pairs, clockwise from the top-left corner, so equal
        // pairs keep each corner circular.
        radius[0] = radius[1] = leftTop;
        radius[2] = radius[3] = rightTop;
        radius[4] = radius[5] = rightBottom;
        radius[6] = radius[7] = leftBottom;
        path.addRoundRect(rectF, radius, Path.Direction.CW);
        return path;
    }
}
