/*
 * Shows video from an AvPlayer on a TextureView and fits the picture with a transform matrix
 * instead of resizing the view. The view listens to its own SurfaceTexture only while attached to
 * a window; when the texture becomes available it wraps it in a Surface, hands it to any attached
 * player and asks for a refresh, and when the texture is destroyed it releases that Surface and
 * tells the player. attachPlayer covers the opposite order by passing an existing Surface at once.
 * Each view size change calls refresh, which rebuilds the matrix from the player's video size,
 * display size and rotation and the current scale type.
 */
package com.renvozo.library.avplayer.render;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ImageView;

import unnamed.R;
import unnamed.PlayerLog;
import unnamed.AvPlayer;
import unnamed.PlayerView;

public class TextureRenderView extends TextureView implements PlayerView, TextureView
        .SurfaceTextureListener {

    private AvPlayer renderer;
    private Surface surface;
    /**
     * Only CENTER_CROP and MATRIX make refresh fill the view and crop; any other value, including
     * null, fits the whole picture inside the view.
     */
    private ImageView.ScaleType scaleType;

    public TextureRenderView(final Context context) {
        this(context, null);
    }

    public TextureRenderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureRenderView(final Context context, final AttributeSet attrs, final int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextureRenderView);
        try {
            // A missing attribute reads as -1; only the value 1 selects CENTER_CROP, every other
            // value gives CENTER.
            int scale = array.getInt(R.styleable.TextureRenderView_renderScaleType, -1);
            if (scale != 1) {
                scaleType = ImageView.ScaleType.CENTER;
            } else {
                scaleType = ImageView.ScaleType.CENTER_CROP;
            }
        } finally {
            array.recycle();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width,
                                          final int height) {
        PlayerLog.log("TextureRenderView", "onSurfaceTextureAvailable width=" + width
                + " height=" + height);
        // This Surface is created here and released in releaseSurface, both on destruction of the
        // texture and on any other releaseSurface call.
        this.surface = new Surface(surface);
        if (renderer != null) {
            renderer.setSurface(this.surface);
            // requestForceRefresh is called once right away and again 50 ms later on the UI
            // thread, if a player is still attached then.
            renderer.requestForceRefresh();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (renderer != null) {
                        renderer.requestForceRefresh();
                    }
                }
            }, 50);
        }

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PlayerLog.log("TextureRenderView", "onSizeChanged w=" + w + " h=" +
                h + " oldw=" + oldw + " oldh=" + oldh);
        // The scale factors in refresh depend on getWidth and getHeight, so every size change must
        // rebuild the transform.
        refresh();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        releaseSurface();
        if (renderer != null) {
            renderer.resetSurfaceAvailable();
        }
        PlayerLog.log("TextureRenderView", "onSurfaceTextureDestroyed");
        // Returning true lets the TextureView release the SurfaceTexture itself, after the Surface
        // wrapping it has been released above.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface,
                                            final int width, final int height) {
        PlayerLog.log("TextureRenderView", "onSurfaceTextureSizeChanged width=" + width
                + " height=" + height);
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set here and cleared on detach, so texture callbacks reach this view only while it is in
        // a window.
        setSurfaceTextureListener(this);
        PlayerLog.log("TextureRenderView", "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setSurfaceTextureListener(null);
        PlayerLog.log("TextureRenderView", "onDetachedFromWindow");
    }

    @Override
    public void refresh() {
        PlayerLog.log("TextureRenderView", "relayout() width=" + getWidth());

        if (renderer == null) {
            return;
        }
        int width = renderer.getWidth();
        int height = renderer.getHeight();
        int outWidth = renderer.getDisplayWidth();
        int outHeight = renderer.getDisplayHeight();
        float angle = renderer.getVideoRotation();
        // Any zero size means the dimensions are not known yet; returning here also keeps the
        // divisions below from dividing by zero.
        if (height == 0 || width == 0 || outWidth == 0 || outHeight == 0) {
            return;
        }
        boolean gotSpecSize = scaleType == ImageView.ScaleType.CENTER_CROP ||
                scaleType == ImageView.ScaleType.MATRIX;

        // 计算Transform的变换
        float sx = getWidth() * 1.0f / width;
        float sy = getHeight() * 1.0f / height;

        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;

        // 缩放，旋转，平移
        Matrix matrix = new Matrix();
        // A TextureView stretches the buffer to its own size, so scaling by 1/sx and 1/sy first
        // maps the content back to width x height at the origin; the rotation then turns it about
        // its own center and the translation moves that center to the view center. Example: a
        // 1080x1920 view and 1920x1080 video give sx 0.5625 and sy 1.778, so the content becomes
        // 1920x1080 and moves by (-420, 420).
        matrix.postScale(1f / sx, 1f / sy);
        matrix.postRotate(-angle, width / 2.0f, height / 2.0f);
        matrix.postTranslate(cx - width / 2.0f, cy - height / 2.0f);

        //显示宽高和实际宽高比较
        sx = getWidth() * 1.0f / outWidth;
        sy = getHeight() * 1.0f / outHeight;

        //视频是否铺满
        if (!gotSpecSize) {
            // Fit: the smaller ratio keeps the whole picture visible. With a 1920x1080 display
            // size in the 1080x1920 view the ratios are 0.5625 and 1.778, so 0.5625 yields
            // 1080x607.5, centered with empty bands above and below.
            sx = Math.min(sx, sy);
            sy = sx;
            matrix.postScale(sx, sy, cx, cy);
        } else {
            // Fill: the larger ratio covers the view; in the same example 1.778 yields about
            // 3413x1920, with the sides cropped.
            sx = Math.max(sx, sy);
            sy = sx;
            matrix.postScale(sx, sy, cx, cy);
        }
        setTransform(matrix);
        // postInvalidate can be called from any thread and redraws the view with the new
        // transform.
        postInvalidate();
    }

    @Override
    public void releaseSurface() {
        PlayerLog.log("TextureRenderView", "destroySurface");
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void attachPlayer(final AvPlayer playerReference) {
        this.renderer = playerReference;
        if (null != renderer && null != surface) {
            renderer.setSurface(surface);
        }
    }

    @Override
    public Surface getSurface() {
        return surface;
    }


    /**
     * Takes effect only on the next refresh; the transform is not rebuilt here.
     */
    public void setScaleType(final ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

}
