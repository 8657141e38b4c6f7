/*
 * Computes the pixel size at which a video should be laid out inside a window, falling back to the
 * screen size when no window size is given. calculateLayout returns {width, height}, or null when
 * the video lacks positive dimensions.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class VideoLayoutUtil {
	private static final String TAG = "ari";

	/**
	 * aspectRatio 0 keeps the video's own size when it is smaller than the window in both
	 * dimensions. Mode 3 scales the video to cover the window, and mode 2 fills the window
	 * exactly. Any other value, including 0 with a larger video, scales the video to fit inside.
	 */
	public static int[] calculateLayout(Context context, int aspectRatio, int ww, int wh, int videoWidth, int videoHeight, int videoSarNum, int videoSarDen) {
		// fall back to the screen size when no window size is given
		if (ww < 0 || wh < 0) {
			Pair<Integer, Integer> pair = getScreenSize(context);
			ww = pair.first;
			wh = pair.second;
		}

		float sw = (float) ww;
		float sh = (float) wh;
		float surfaceAspectRatio = sw / sh;
		float videoAspectRatio = 0;
		if (videoWidth > 0 && videoHeight > 0) {
			videoAspectRatio = videoWidth / (float) videoHeight;
			// The sample aspect ratio applies only when both parts are positive: 720x576 with SAR
			// 16:15 gives 1.25*16/15, about 1.333.
			if (videoSarNum > 0 && videoSarDen > 0)
				videoAspectRatio = videoAspectRatio * videoSarNum / videoSarDen;
		} else {
			return null;
		}

		// calc dw dh
		int dw = ww, dh = wh;
		if (aspectRatio == 0 && videoWidth < ww && videoHeight < wh) {
			// Width is rebuilt from the height so the SAR applies: 640x480 without SAR in a
			// 1920x1080 window stays 640x480.
			dw = (int) (videoHeight * videoAspectRatio);
			dh = videoHeight;
			Log.d(TAG, "setVideoLayout to VIDEO_LAYOUT_ORIGIN");
		} else if (aspectRatio == 3) {
			// The side where the window is relatively larger takes the window's size, and the
			// other side is scaled past it. For 640x480 (1.333) in 1920x1080 (1.778) this gives
			// 1920 by 1920/1.333, which is 1440.
			if (surfaceAspectRatio > videoAspectRatio) {
				dw = ww;
			} else {
				dw = (int) (sh * videoAspectRatio);
			}

			if (surfaceAspectRatio < videoAspectRatio) {
				dh = wh;
			} else {
				dh = (int) (sw / videoAspectRatio);
			}
			Log.d(TAG, "setVideoLayout to VIDEO_LAYOUT_ZOOM");
		} else {
			boolean full = aspectRatio == 2;
			// Fit: the same 640x480 in 1920x1080 gives 1080*1.333 = 1440 by 1080; with mode 2 both
			// sides simply take the window's size.
			dw = full || surfaceAspectRatio < videoAspectRatio ? ww : (int) (sh * videoAspectRatio);
			dh = full || surfaceAspectRatio > videoAspectRatio ? wh : (int) (sw / videoAspectRatio);
			Log.d(TAG, "setVideoLayout to VIDEO_LAYOUT_STRETCH");
		}

		ArLog.debug(TAG, "VIDEO: %dx%dx%f[SAR:%d:%d], LP: %dx%d, Window: %dx%dx%f", videoWidth, videoHeight, videoAspectRatio, videoSarNum, videoSarDen, dw, dh, ww, wh, surfaceAspectRatio);
		return new int[] {dw, dh};
	}

	/**
	 * From API 17 the real display metrics are used; earlier versions go through the reflective
	 * raw-size lookup.
	 */
	public static Pair<Integer, Integer> getScreenSize(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return getRealScreenSize(context);
		}
		return getRawScreenSize(context);
	}

	/**
	 * getRawWidth and getRawHeight are found by reflection; any failure falls back to the resource
	 * DisplayMetrics size.
	 */
	private static Pair<Integer, Integer> getRawScreenSize(Context context) {
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Method mGetRawW = Display.class.getMethod("getRawWidth");
			Method mGetRawH = Display.class.getMethod("getRawHeight");
			Integer realWidth = (Integer) mGetRawW.invoke(display);
			Integer realHeight = (Integer) mGetRawH.invoke(display);
			return new Pair<>(realWidth, realHeight);
		} catch (Exception e) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return new Pair<>(dm.widthPixels, dm.heightPixels);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static Pair<Integer, Integer> getRealScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getRealMetrics(dm);
		return new Pair<>(dm.widthPixels, dm.heightPixels);
	}

}
