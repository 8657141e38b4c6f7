/*
 * Renders into an ImageReader surface whose size computeSize caps at a height of 640. On each
 * image callback it reads plane 0 of the acquired image and passes it through YuvUtils into a
 * pooled byte array. It then fills the shared dataCallback object and hands it to frameCallback,
 * storing the returned TaskMessage as pendingFrame for getRenderInfo to take and clear.
 * createRenderTarget must run before images arrive, and configureFrameOutput must run before they
 * are processed. Until configureFrameOutput sets initialized, and while stopping is set by flush
 * or configureFrameOutput, images are not acquired and only frameSink.onFrameReady is called.
 * feedFrame(byte[], Object) returns arrays to the pool and closes Images.
 */
package unnamed;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.util.Pools;
import android.view.Surface;

import com.renvozo.library.yuvutils.YuvUtils;

import java.nio.ByteBuffer;

/**
 * 渲染到 ImageReader 的输出目标，每帧转成灰度数据后交给帧回调处理
 */

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class ImageReaderProducer implements RenderEngineApi, ImageReader.OnImageAvailableListener {

	//最大输出大小
	private final int maxSize = 640;

	//实际大小
	private int width = 480;
	private int height = 640;

	//实际输出imageReader
	private ImageReader imageReader = null;
	private Surface surface;

	/**
	 * Written by processBuffer on the reader's handler thread and read and cleared by
	 * getRenderInfo, hence volatile; processBuffer sets it to null when there is no frameCallback
	 * or the callback returns null.
	 */
	private volatile TaskMessage pendingFrame;

	/**
	 * Passed to ImageReader.newInstance, so setMaxImages only affects readers created afterwards.
	 */
	private int maxImages;

	/**
	 * Set by flush and configureFrameOutput and checked several times per image so that a flush
	 * arriving mid-frame stops the work early.
	 */
	private volatile boolean stopping;
	//镜像
	private boolean mirror;

	private int inputWidth;
	private int inputHeight;

	private ErrorCallback errorHandler;

	private FrameCallbacks.CameraSource frameCallback = null;
	private FrameCallbacks.DataCallback dataCallback = null;
	private Size2 outputSize = null;
	private int rotation = 90;

	private FrameListener frameSink = null;

	/**
	 * Keeps up to four arrays handed back through feedFrame; processBuffer takes one and replaces
	 * it with a new array when its length is not bufferSize.
	 */
	private Pools.SynchronizedPool<byte[]> bufferPool = new Pools.SynchronizedPool<>(4);

	private int dataSize = 0;

	/**
	 * One byte per reader pixel; for a 480x640 reader this is 307200.
	 */
	private int bufferSize = 0;

	/**
	 * Bytes per row of plane 0, which can exceed width times pixelStride when rows are padded; it
	 * is passed to YuvUtils and to the data callback.
	 */
	private int rowStride = 0;

	private byte[] spareBuffer = null;

	private int pixelStride;
	private int outputWidth;
	private int outputHeight;

	private byte[] grayBuffer = null;

	private OrientationProvider orientationProvider = null;
	private Profiler profiler;

	private boolean failed = false;


	private boolean initialized = false;

	public void setMaxImages(int maxImages) {
		this.maxImages = maxImages;
	}

	public ImageReaderProducer() {
		maxImages = 1;
	}

	@Override
	public EglSurface createRenderTarget(EglCore eglCore, Handler handler, int targetWidth, int targetHeight) {
		// Cleared so that images from the new reader are skipped until configureFrameOutput runs
		// again.
		initialized = false;
		Size2 size2 = computeSize(targetWidth, targetHeight);
		this.width = size2.width;
		this.height = size2.height;
		imageReader = ImageReader.newInstance(this.width, this.height, PixelFormat.RGBA_8888, maxImages);
		surface = imageReader.getSurface();
		imageReader.setOnImageAvailableListener(this, handler);
		bufferSize = width * height;
		Log2.info("ImageReaderProducer", "image reader width,height:" + width + "," + height);
		return new OutputSurface(eglCore, surface, false);
	}


	/**
	 * Keeps the size when height is below maxSize, otherwise scales width by the same factor that
	 * brings height to 640. For example, 720x1280 gives scale 2.0 and 360x640, and 481x479 gives
	 * 482x480 through alignEven.
	 */
	private Size2 computeSize(int width, int height) {
		Size2 size2 = new Size2();
		if (height < maxSize) {
			size2.width = alignEven(width);
			size2.height = alignEven(height);
		} else {
			float scale = (float) height / maxSize;
			size2.width = alignEven((int) (width / scale));
			size2.height = maxSize;
		}
		return size2;
	}

	/**
	 * Rounds an odd value up by one, so 479 becomes 480 and 480 stays 480.
	 */
	private int alignEven(int value) {
		if(value % 2 != 0) {
			value += 1;
		}
		return value;
	}

	@Override
	public void release() {
		closeReader();
	}

	private void closeReader() {
		if (imageReader != null) {
			imageReader.close();
			imageReader = null;
		}
	}


	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public void setSize(int width, int height) {
		this.outputWidth = width;
		this.outputHeight = height;
	}

	@Override
	public void setViewport(int width, int height) {
		inputWidth = width;
		inputHeight = height;
	}

	@Override
	public void setRecordingEnabled(boolean mirror) {
		this.mirror = mirror;

	}

	@Override
	public boolean isReady() {
		return mirror;
	}

	@Override
	public void feedFrame(byte[] buffer) {
	}

	@Override
	public void startRender() {}

	@Override
	public void stopRender() {}

	/**
	 * Hands out the frame stored by the last processed image and clears it, so a second call with
	 * no new image in between returns null.
	 */
	@Override
	public TaskMessage getRenderInfo() {
		TaskMessage frame;
		if (pendingFrame != null) {
			frame = pendingFrame;
			pendingFrame = null;
		} else {
			frame = null;
		}
		return frame;
	}

	@Override
	public void setSurfaceConfig(FrameListener frameListener) {
		this.frameSink = frameListener;
	}

	@Override
	public void configureFrameOutput(FrameCallbacks.CameraSource source, FrameCallbacks.DataCallback callback, Size2 bufferSize, boolean stopping, boolean rgb, int cameraId, int facing) {
		this.frameCallback = source;
		this.dataCallback = callback;
		this.outputSize = bufferSize;
		this.rotation = cameraId;
		this.stopping = stopping;
		this.initialized = true;
	}

	/**
	 * Closing the Image gives its slot back to the reader; while maxImages images are held,
	 * acquireNextImage throws IllegalStateException, which onImageAvailable logs and then treats
	 * as a null image.
	 */
	@Override
	public void feedFrame(byte[] buffer, Object nativeCamera){
		if (buffer != null) {
			bufferPool.release(buffer);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (nativeCamera != null && nativeCamera instanceof Image) {
				try {
					((Image) nativeCamera).close();
				} catch (Exception e) {
					Log2.error("ImageReaderProducer", "close image error!" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void setFilterConfig(OrientationProvider orientationProvider) {
		this.orientationProvider = orientationProvider;

	}

	@Override
	public void flush() {
		stopping = true;
	}

	@Override
	public void setShaderConfig(Profiler profiler) {
		this.profiler = profiler;

	}

	/**
	 * Each normal return path calls frameSink.onFrameReady once, whether the image was processed,
	 * skipped or missing.
	 */
	@Override
	public void onImageAvailable(ImageReader reader) {
		Trace.beginSection("MTReader");

		try {
			if (stopping || !initialized) {
				frameSink.onFrameReady();
				Log2.error("ImageReaderProducer", "onImageAvailable begin， return .the curr state is stopping mIsInited：" + initialized + " mIsStopping:" + stopping);
				return;
			}

			Image image = null;
			try {
				image = reader.acquireNextImage();
				// The Image is not closed here; it stays in dataCallback so that it can later be
				// passed to feedFrame(byte[], Object), which closes it.
				dataCallback.image = image;
				if (profiler != null) {
					profiler.stop("Acquire_Next_Image");
				}
			} catch (IllegalStateException e) {
				Log2.error("ImageReaderProducer", "acquireNextImage IllegalStateException:" + e.toString());
			} catch (UnsupportedOperationException e) {
				Log2.error("ImageReaderProducer", "acquireNextImage UnsupportedOperationException:" + e.toString());
				// The reader is released in the finally block only when an error handler is set;
				// without one, image stays null and the null-image branch below runs.
				if (errorHandler != null) {
					errorHandler.onError(e);
					frameSink.onFrameReady();
					failed = true;
					return;
				}
			}

			final ByteBuffer sourceBuffer;
			if (image != null) {

				Image.Plane[] planes = null;
				try {
					planes = image.getPlanes();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				if (planes == null) {
					Log2.error("ImageReaderProducer", "onImageAvailable planes is null");
					frameSink.onFrameReady();
					return;
				}
				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();
				// Writes into the Size2 passed to configureFrameOutput, so the caller sees the
				// latest image size and that object must not be null.
				outputSize.width = imageWidth;
				outputSize.height = imageHeight;
				pixelStride = planes[0].getPixelStride();
				rowStride = planes[0].getRowStride();
				// For a 480-wide RGBA row without padding, rowStride is 1920 and a 640-row image
				// gives 1228800.
				dataSize = rowStride * imageHeight;
				sourceBuffer = planes[0].getBuffer();
				// Checked again because flush can run on another thread while the planes were
				// being read.
				if (stopping) {
					frameSink.onFrameReady();
					Log2.error("ImageReaderProducer", "onImageAvailable processFaceData begin, return .the curr state is stopping");
					return;
				}

				processBuffer(sourceBuffer);
				frameSink.onFrameReady();

			} else {
				Log2.error("ImageReaderProducer", "onImageAvailable image is null");
				frameSink.onFrameReady();
			}

		} finally {
			if (failed) {
				// closeReader does nothing once imageReader is null, so repeated calls here have
				// no further effect.
				release();
			}
			Trace.endSection();
		}
	}

	/**
	 * Reuses the single dataCallback object for every frame and describes the buffers with the
	 * reader's width and height, not the image's. Orientation 90 gives dataCallback.rotation 0,
	 * while frame.what keeps the unadjusted 90. If frameCallback is null, pendingFrame becomes
	 * null and drops any frame not yet taken; a stop during the callback setup leaves pendingFrame
	 * unchanged.
	 */
	private void processBuffer(ByteBuffer sourceBuffer) {

		TaskMessage frame = null;
		dataCallback.ready = true;

		if(frameCallback != null) {

			dataCallback.buffer = sourceBuffer;
			dataCallback.bufferWidth = width;
			dataCallback.bufferHeight = height;
			dataCallback.mirror = mirror;
			// This array is not returned to the pool here; it leaves through dataCallback.gray and
			// only re-enters the pool through feedFrame.
			grayBuffer = bufferPool.acquire();
			if(grayBuffer == null || grayBuffer.length != bufferSize) {
				grayBuffer = new byte[bufferSize];
			}
			Trace.beginSection("MTArgbToGray");
			YuvUtils.a(sourceBuffer, rowStride, grayBuffer, width, height);
			Trace.endSection();

			dataCallback.gray = grayBuffer;
			dataCallback.grayWidth = width;
			dataCallback.grayHeight = height;
			rotation = orientationProvider.getOrientation();
			dataCallback.rotation = rotation - 90;
			dataCallback.rowStride = rowStride;
			dataCallback.profiler = profiler;

			if (stopping) {
				Log2.info("ImageReaderProducer", "onImageAvailable processFaceData onData begin, return .the curr state is stopping");
				return;
			}
			frame = frameCallback.onFrame(dataCallback);
			if(frame != null) {
				frame.what = rotation;
			}
		}

		pendingFrame = frame;
	}

	@Override
	public void setRenderOption(ErrorCallback callback) {
		this.errorHandler = callback;

	}

	/**
	 * Returns the size recorded by setViewport.
	 */
	@Override
	public Size2 getWaterMarkProvider() {
		return new Size2(inputWidth, inputHeight);
	}

	/**
	 * Returns the size recorded by setSize.
	 */
	@Override
	public Size2 getPreviewWaterMark() {
		return new Size2(outputWidth, outputHeight);
	}

}
