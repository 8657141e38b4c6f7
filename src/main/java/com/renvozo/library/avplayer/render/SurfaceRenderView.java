/*
 * Shows video from an AvPlayer on a SurfaceView, handing the player the holder's Surface and
 * resizing the view to suit the video. The player and the surface can arrive in either order:
 * attachPlayer passes an existing surface on at once, and surfaceCreated passes a new one to any
 * player already attached. Holder callbacks are registered only while the view is attached to a
 * window, so surface events arrive only then. Surface size changes and configuration changes both
 * call refresh, which asks RenderSizeCalculator for a width and height and writes them into the
 * layout params.
 */
package com.renvozo.library.avplayer.render;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;

import unnamed.R;
import unnamed.PlayerLog;
import unnamed.AvPlayer;
import unnamed.PlayerView;
import unnamed.RenderSizeCalculator;

public class SurfaceRenderView extends SurfaceView implements PlayerView {

    /**
     * Read from the layoutMode styled attribute, staying 0 when the attribute is absent, and
     * passed unchanged to RenderSizeCalculator in refresh.
     */
    private int layoutMode = 0;
    private AvPlayer renderer;
    private Surface surface;

    public SurfaceRenderView(final Context context) {
        this(context, null);
    }

    public SurfaceRenderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceRenderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The finally block recycles the TypedArray even if reading the attribute throws.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SurfaceRenderView);
        try {
            layoutMode = array.getInt(R.styleable.SurfaceRenderView_layoutMode, layoutMode);
        } finally {
            array.recycle();
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            PlayerLog.log("SurfaceRenderView", "surfaceCreated ");
            // Kept in the field so that a player attached later still receives it through
            // attachPlayer.
            surface = holder.getSurface();
            if (renderer != null) {
                renderer.setSurface(surface);
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            PlayerLog.log("SurfaceRenderView", "surfaceChanged width=" + width + " height=" + height);
            refresh();
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            PlayerLog.log("SurfaceRenderView", "surfaceDestroyed");
            // The field is cleared before the player is told, so getSurface already returns null
            // by the time resetSurfaceAvailable runs.
            releaseSurface();
            if (renderer != null) {
                renderer.resetSurfaceAvailable();
            }
        }
    };


    @Override
    public void refresh() {
        PlayerLog.log("SurfaceRenderView", "relayout() width=" + getWidth()
                + " mLayoutMode=" + layoutMode);
        if (renderer == null) {
            return;
        }
        int showWidth = renderer.getDisplayWidth();
        int showHeight = renderer.getDisplayHeight();
        int viewWidth;
        int viewHeight;
        final ViewParent parent = getParent();
        // The parent's size is the space the video must fit into; without a ViewGroup parent the
        // full display size in pixels is used instead.
        if (parent != null && parent instanceof ViewGroup) {
            viewWidth = ((ViewGroup) parent).getWidth();
            viewHeight = ((ViewGroup) parent).getHeight();
        } else {
            viewWidth = getResources().getDisplayMetrics().widthPixels;
            viewHeight = getResources().getDisplayMetrics().heightPixels;
        }
        // A zero display size means the player has no video dimensions yet, so the current layout
        // params are left as they are.
        if (showWidth == 0 || showHeight == 0) {
            return;
        }
        int[] resultSizes = RenderSizeCalculator.calculateSize(getContext(), layoutMode, viewWidth,
                viewHeight, showWidth, showHeight, -1, -1);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        PlayerLog.log("SurfaceRenderView", "relayout showWidth=" + showWidth +
                " showHeight=" + showHeight + " viewWidth=" + viewWidth
                + " viewHeight=" + viewHeight + " size0=" + resultSizes[0]
                + " size1=" + resultSizes[1]);
        // Without layout params the computed size is only logged; setLayoutParams requests a new
        // layout pass with the new width and height.
        if (layoutParams != null) {
            layoutParams.width = resultSizes[0];
            layoutParams.height = resultSizes[1];
            setLayoutParams(layoutParams);
        }
    }

    @Override
    public void releaseSurface() {
        PlayerLog.log("SurfaceRenderView", "destroySurface");
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void attachPlayer(final AvPlayer playerReference) {
        // Passing null detaches the player, after which refresh and the surface callbacks skip it.
        renderer = playerReference;
        if (null != renderer && null != surface) {
            renderer.setSurface(surface);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PlayerLog.log("SurfaceRenderView", "onAttachedToWindow");
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(surfaceCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PlayerLog.log("SurfaceRenderView", "onDetachedFromWindow");
        getHolder().removeCallback(surfaceCallback);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlayerLog.log("SurfaceRenderView", "onConfigurationChanged orientation="
                + newConfig.orientation);
        // Recomputes the size after a change such as an orientation switch, since the parent's
        // dimensions may differ.
        refresh();
    }

    @Override
    public Surface getSurface() {
        return surface;
    }
}
