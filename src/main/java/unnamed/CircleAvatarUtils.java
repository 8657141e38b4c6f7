/*
 * Fetches an avatar bitmap over HTTP on a new thread and hands it back through a Handler to the
 * calling thread. It also turns a bitmap into a circular drawable with a white ring.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CircleAvatarUtils {

	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap, String url);
	}


	/**
	 * new Handler() binds to the calling thread's Looper, so the caller needs one and the callback
	 * runs on that thread. The callback's url argument is always null. On IOException the callback
	 * is never called; a stream that cannot be decoded delivers a null bitmap.
	 */
	public static void loadBitmapAsync(final URL url, final CircleAvatarUtils.BitmapCallback callback) {
		@SuppressLint("HandlerLeak") final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bitmap = (Bitmap) msg.obj;
				callback.onBitmapLoaded(bitmap,null);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(((HttpURLConnection) url.openConnection()).getInputStream());
					Message msg= new Message();
					msg.obj=bitmap;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Centers the bitmap on a square of side L, the shorter edge plus 20, then strokes a 20-pixel
	 * white circle of radius L/2. A 100x80 bitmap gives L=100 and is drawn at (0,10). A 120x80 one
	 * gives L=100 at (-10,10), so the longer edge is cropped. setCircular then clips to the
	 * inscribed circle.
	 */
	public static Drawable toCircleDrawable(Context context, Bitmap bitmap){
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		int I = 20;
		int L = Math.min(width, height) + I;
		Bitmap temp = Bitmap.createBitmap(L, L, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		canvas.drawBitmap(bitmap, (L - width) / 2, (L - height) / 2, null);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(I);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, L / 2, paint);
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), temp);
		drawable.setGravity(Gravity.CENTER);
		drawable.setCircular(true);
		return drawable;
	}
}
