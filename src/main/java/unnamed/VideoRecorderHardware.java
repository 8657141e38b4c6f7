package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;

import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoRecorderHardware extends MTVideoRecorder implements MTAudioProcessor.c {
	// 0 = idle, 1 = starting, 2 = recording, 3 = stopping
	private final AtomicInteger state = new AtomicInteger(0);
	private OverlayRenderer overlayRenderer;
	private String videoFile;
	private MTVideoRecorder.b listener;
	private MTVideoRecorder.c secondListener;
	private MTCameraPreviewManager previewManager;
	private boolean pendingStop;
	private boolean started;
	private boolean startOnCreate;
	private long currentTime;
	private long maxTime;
	private Recorder mediaEncoder;
	private boolean firstFrameAvailable;
	private MTCamera.FocusMode savedFocusMode;
	private MTAudioProcessor audioProcessor;

	public VideoRecorderHardware(MTVideoRecorder.a builder) {
		this.listener = builder.b;
		this.secondListener = builder.c;
		this.startOnCreate = builder.d;
	}

	@Override
	protected void a(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
		super.a(container, savedInstanceState);
		// Below API 18 no collaborators are set up, so mediaEncoder stays null and the
		// null-guarded calls do nothing.
		if (Build.VERSION.SDK_INT < 18) {
			Logger3.warn("MTVideoRecorderHardware", "MTVideoRecorderHardware is not supported below 4.3.");
			return;
		}
		this.previewManager = this.a(MTCameraPreviewManager.class);
		if (this.previewManager == null) {
			throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
		} else {
			this.overlayRenderer = this.previewManager.v();
			this.mediaEncoder = this.overlayRenderer.getRecorder();
			if (this.overlayRenderer == null) {
				throw new RuntimeException("CameraPreviewView must not be null.");
			} else {
				this.audioProcessor = this.a(MTAudioProcessor.class);
				if (this.audioProcessor == null) {
					throw new RuntimeException("You must add MTAudioRecorder component to camera.");
				} else {
					this.audioProcessor.a(this);
					// The audio format must be copied to the encoder before prepare, so the
					// processor is bound first.
					this.mediaEncoder.setChannelCount(this.getChannelCount(this.audioProcessor));
					this.mediaEncoder.setSampleRate(this.getSampleRate(this.audioProcessor));
					this.mediaEncoder.setAudioFormat(this.getPcmEncoding(this.audioProcessor));
					this.mediaEncoder.setTimeoutMs(500L);
					this.mediaEncoder.setAudioMode(1);
					if (this.startOnCreate) {
						this.mediaEncoder.setPrepareOnCreate(true);
						this.mediaEncoder.prepare();
					}

					this.mediaEncoder.setRecordMode(1);
					this.mediaEncoder.setRecorderListener(new Recorder.RecorderListener() {
						@Override
						public void onPrepared(int errorCode) {
							if (errorCode != 0) {
								VideoRecorderHardware.this.onRecordError3(errorCode);
							}

						}

						@Override
						public void onStart(int errorCode) {
							if (errorCode == 0) {
								VideoRecorderHardware.this.onRecordStart3();
							} else {
								VideoRecorderHardware.this.onRecordError3(errorCode);
							}

						}

						@Override
						public void onStop(int errorCode) {
							// Cancels the delayed forced stop, so a stop that already finished is
							// not repeated.
							VideoRecorderHardware.this.b(VideoRecorderHardware.this.stopRetryTask);
							if (errorCode == 0) {
								VideoRecorderHardware.this.onRecordFinish2(VideoRecorderHardware.this.videoFile, false);
							} else if (errorCode == 7) {
								// 7: stopped because the maximum record time was reached
								VideoRecorderHardware.this.onRecordFinish2(VideoRecorderHardware.this.videoFile, true);
							} else {
								VideoRecorderHardware.this.onRecordError3(errorCode);
							}

						}

						@Override
						public void onProgress(long currentTimeMs, long maxTimeMs) {
							// Integer division gives whole seconds, so 12,500 ms is reported as
							// 12.
							long curSecond = currentTimeMs / 1000L;
							long maxSecond = maxTimeMs / 1000L;
							VideoRecorderHardware.this.onRecordProgress(curSecond, maxSecond);
						}

						@Override
						public void onFirstFrameAvailable() {
							VideoRecorderHardware.this.onFirstFrameAvailable();
						}
					});
				}
			}
		}
	}

	@Override
	protected void a(@NonNull CameraContainer container) {
		super.a(container);
		if (this.audioProcessor != null) {
			this.audioProcessor.w();
		}
	}

	private int getChannelCount(MTAudioProcessor audioProcessor) {
		MTAudioProcessor.ChannelConfig channelConfig = audioProcessor.s();
		// Only stereo input counts as 2 channels. Every other config is treated as mono.
		switch (channelConfig) {
			case CHANNEL_IN_STEREO:
				return 2;
			default:
				return 1;
		}
	}

	private int getSampleRate(MTAudioProcessor audioProcessor) {
		return audioProcessor.t();
	}

	// Always 16-bit PCM, whatever format the processor reports
	private int getPcmEncoding(MTAudioProcessor audioProcessor) {
		switch (audioProcessor.u()) {
			default:
				return 2;
		}
	}

	@Override
	public void a(byte[] data, int offset, int length) {
		if (this.mediaEncoder != null) {
			this.mediaEncoder.writeAudio(data, offset, length);
		}

	}

	@Override
	protected void e(@NonNull CameraContainer container) {
		super.e(container);
		this.started = true;
	}

	@MainThread
	private void enableContinuousFocus() {
		MTCamera camera = this.b();
		MTCamera.d cameraInfo = this.d();
		if (camera.k() && cameraInfo != null) {
			this.savedFocusMode = cameraInfo.j();
			camera.a(MTCamera.FocusMode.CONTINUOUS_VIDEO);
		}

	}

	@MainThread
	private void restoreFocusMode() {
		MTCamera camera = this.b();
		if (camera.k() && this.savedFocusMode != null) {
			camera.a(this.savedFocusMode);
		}

	}

	protected synchronized void onRecordStart3() {
		Logger3.debug("MTVideoRecorderHardware", "onRecordStart() called");
		// Only a start that is still pending moves to recording. A late callback after an error or
		// finish is ignored.
		if (this.state.get() == 1) {
			this.state.set(2);
			this.a(new Runnable() {
				@Override
				public void run() {
					VideoRecorderHardware.this.enableContinuousFocus();
					if (VideoRecorderHardware.this.listener != null) {
						VideoRecorderHardware.this.listener.a();
					}

					if (VideoRecorderHardware.this.secondListener != null) {
						VideoRecorderHardware.this.secondListener.a();
					}

				}
			});
		}

	}

	protected void onFirstFrameAvailable() {
		this.a(new Runnable() {
			@Override
			public void run() {
				synchronized (VideoRecorderHardware.this) {
					Logger3.debug("MTVideoRecorderHardware", "On first video frame available.");
					VideoRecorderHardware.this.firstFrameAvailable = true;
					// A stop requested before the first frame is replayed here, on the posted
					// runnable and under the same lock as t().
					if (VideoRecorderHardware.this.pendingStop) {
						VideoRecorderHardware.this.t();
						VideoRecorderHardware.this.pendingStop = false;
					}

				}
			}
		});
	}

	protected void onRecordFinish2(final String videoFile, final boolean ixMaxRecordTime) {
		Logger3.debug("MTVideoRecorderHardware", "onRecordFinish() called with: videoFile = [" + this.videoFile + "], ixMaxRecordTime = [" + ixMaxRecordTime + "]");
		// Resets state so that a new start is accepted. The listener calls are posted via
		// a(Runnable).
		this.state.set(0);
		this.firstFrameAvailable = false;
		this.audioProcessor.w();
		this.audioProcessor.B();
		this.a(new Runnable() {
			@Override
			public void run() {
				VideoRecorderHardware.this.restoreFocusMode();
				if (VideoRecorderHardware.this.listener != null) {
					VideoRecorderHardware.this.listener.a(videoFile, ixMaxRecordTime);
				}

				if (VideoRecorderHardware.this.secondListener != null) {
					VideoRecorderHardware.this.secondListener.a(videoFile, ixMaxRecordTime);
				}

			}
		});
	}

	protected void onRecordProgress(final long currentTime, final long maxTime) {
		this.currentTime = currentTime;
		this.maxTime = maxTime;
		if (this.listener != null) {
			this.a(new Runnable() {
				@Override
				public void run() {
					VideoRecorderHardware.this.listener.a(currentTime);
				}
			});
		}

		if (this.secondListener != null) {
			this.a(new Runnable() {
				@Override
				public void run() {
					VideoRecorderHardware.this.secondListener.a(currentTime);
					VideoRecorderHardware.this.secondListener.b(maxTime);
				}
			});
		}

	}

	protected synchronized void onRecordError3(final int error) {
		Logger3.error("MTVideoRecorderHardware", "onRecordError() called with: error = [" + error + "]");
		this.state.set(0);
		this.firstFrameAvailable = false;
		this.audioProcessor.w();
		this.a(new Runnable() {
			@Override
			public void run() {
				VideoRecorderHardware.this.restoreFocusMode();
				ErrorCode errorCode = ErrorCode.UNKNOWN;
				if (error == 2) {
					errorCode = ErrorCode.STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE;
				} else if (error == -2) {
					errorCode = ErrorCode.AUDIO_PERMISSION_DENIED;
				} else if (error == 6) {
					errorCode = ErrorCode.STORAGE_FULL;
				} else if (error == 3) {
					errorCode = ErrorCode.STOP_ERROR_RECORD_NOT_START;
				}
				if (VideoRecorderHardware.this.listener != null) {
					VideoRecorderHardware.this.listener.a(errorCode);
				}
				if (VideoRecorderHardware.this.secondListener != null) {
					VideoRecorderHardware.this.secondListener.a(errorCode);
				}
			}
		});
	}

	// Returns {x, y, width, height} of the displayed area on the surface, rotated to the picture orientation
	private int[] computeVideoRect(int picOrientation) {
		int[] rect = new int[4];
		MTCamera.d cameraInfo = this.d();
		if (cameraInfo != null) {
			MTCamera.q size = this.previewManager.u();
			// With no preview size, an all-zero rect is returned.
			if (size == null) {
				return rect;
			}

			MTCameraLayout cameraLayout = this.e();
			assert cameraLayout != null : "Camera layout must not be null.";

			RectF displayRect = cameraLayout.getDisplayRectOnSurface();
			// When n() is 2 the preview size is taken with its sides swapped, and line 326 adds
			// 90° to match.
			MTCamera.q cameraSize = cameraInfo.n() == 2 ? new MTCamera.q(size.c, size.b) : size;
			// displayRect holds fractions of the surface, so these scale them to pixels. For
			// example, 0.25 × 1080 gives 270.
			int left = (int) ((float) cameraSize.c * displayRect.left);
			int top = (int) ((float) cameraSize.b * displayRect.top);
			int right = (int) ((float) cameraSize.c * displayRect.right);
			int bottom = (int) ((float) cameraSize.b * displayRect.bottom);
			if (cameraInfo.n() == 2) {
				picOrientation += 90;
			}

			// At 0° or 180° the x/y and width/height pairs are swapped, so rect[0] holds the
			// vertical offset. The caller reads rect[0] as y for that reason.
			if (picOrientation != 90 && picOrientation != 270) {
				rect[0] = top;
				rect[1] = left;
				rect[2] = bottom - top;
				rect[3] = right - left;
			} else {
				rect[0] = left;
				rect[1] = top;
				rect[2] = right - left;
				rect[3] = bottom - top;
			}
		}

		return rect;
	}

	@Override
	public MTCamera.q v() {
		Size2 encodeSize = this.mediaEncoder.getVideoSize();
		return new MTCamera.q(encodeSize.width, encodeSize.height);
	}

	@Override
	public synchronized void a(MTVideoRecorder.d params) {
		// Starts only from idle (state 0). Otherwise the call does nothing.
		if (this.mediaEncoder != null && this.overlayRenderer != null && this.state.get() == 0 && this.b().i()) {
			Logger3.debug("MTVideoRecorderHardware", "startRecord() called with: videoDir = [" + params.e() + "], videoName = [" + params.f() + "], orientation = [" + params.g() + "]");
			if (params.k()) {
				if (params.m()) {
					this.mediaEncoder.setAudioEnabled(true);
					this.audioProcessor.e(true);
				} else if (this.audioProcessor.v()) {
					this.mediaEncoder.setAudioEnabled(true);
					this.audioProcessor.e(false);
					this.configureAudio(params);
				} else {
					// Audio is requested but unavailable. The call fails with -2 unless muted
					// recording is allowed by l().
					if (!params.l()) {
						this.onRecordError3(-2);
						return;
					}

					Logger3.warn("MTVideoRecorderHardware", "Record video mutely for audio permission denied.");
					this.mediaEncoder.setAudioEnabled(false);
				}
			} else {
				this.mediaEncoder.setAudioEnabled(false);
			}

			// Set before the encoder starts, so that its start callback finds state 1.
			this.state.set(1);
			this.currentTime = 0L;
			this.maxTime = 0L;
			int defaultOrientation = params.g();
			if (defaultOrientation == -1) {
				// No orientation given: derive the picture orientation from the device orientation
				int orientation = this.a();
				switch (orientation) {
					case 0:
						defaultOrientation = 90;
						break;
					case 90:
						defaultOrientation = 180;
						break;
					case 180:
						defaultOrientation = 270;
						break;
					case 270:
						defaultOrientation = 0;
				}
			}

			this.overlayRenderer.setOrientation(defaultOrientation);
			int[] rect = this.computeVideoRect(defaultOrientation);
			int y = rect[0];
			int x = rect[1];
			int width = rect[2];
			int height = rect[3];
			this.overlayRenderer.setFlip(!params.n());
			int videoWidth = params.o();
			int videoHeight = params.p();
			// An output size is used only when both dimensions are non-zero. The longer side goes
			// on the axis the orientation makes horizontal, so 720×1280 at 0° is encoded as
			// 1280×720.
			if (videoWidth != 0 && videoHeight != 0) {
				if (defaultOrientation != 90 && defaultOrientation != 270) {
					this.mediaEncoder.setVideoSize(Math.max(videoWidth, videoHeight), Math.min(videoWidth, videoHeight));
				} else {
					this.mediaEncoder.setVideoSize(Math.min(videoWidth, videoHeight), Math.max(videoWidth, videoHeight));
				}

				// Without an explicit bitrate, use 6.5 bits per pixel
				if (params.q() != 0) {
					this.mediaEncoder.setVideoBitrate(params.q());
				} else {
					this.mediaEncoder.setVideoBitrate((int) ((double) videoWidth * 6.5D * (double) videoHeight));
				}
			} else {
				this.mediaEncoder.setVideoSize(width, height);
				if (params.q() != 0) {
					this.mediaEncoder.setVideoBitrate(params.q());
				} else {
					this.mediaEncoder.setVideoBitrate((int) ((double) width * 6.5D * (double) height));
				}
			}

			this.mediaEncoder.setMaxDuration(params.h());
			this.videoFile = this.a(params.e(), params.f());
			this.mediaEncoder.setOutputPath(this.videoFile);
			if (params.s() != -1) {
				this.mediaEncoder.setRecordMode(params.s());
			}

			Bitmap watermark = params.d();
			int alignment = params.a();
			int offset = params.b();
			int position = params.c();
			// A recycled bitmap is treated the same as no watermark.
			if (watermark != null && watermark.isRecycled()) {
				watermark = null;
			}

			if (watermark != null) {
				Size2 watermarkSize = new Size2(alignment, offset);
				this.overlayRenderer.setWatermark(watermark, position, watermarkSize);
				this.overlayRenderer.setWatermarkEnabled(true);
			} else {
				this.overlayRenderer.setWatermarkEnabled(false);
			}

			MTCameraPreviewManager.p[] renderers = params.r();
			if (renderers == null || renderers.length > 0) {
				this.previewManager.b(renderers);
			}

			this.previewManager.a(params.t());
			this.configureOverlays(params);
			// Cleared before start(), so a stop cannot act on flags left over from the previous
			// take.
			this.firstFrameAvailable = false;
			this.pendingStop = false;
			this.started = false;
			this.audioProcessor.x();
			this.mediaEncoder.start();
		}

	}

	private void configureAudio(MTVideoRecorder.d params) {
		this.audioProcessor.a(params.i(), params.j());
		if (params.u() != null) {
			this.audioProcessor.a(params.h(), params.u().a(), params.u().b(), params.u().c(), params.u().d());
			this.mediaEncoder.setTempoListener(new Recorder.TempoListener() {
				@Override
				public void onTempoStart() {
					VideoRecorderHardware.this.audioProcessor.A();
				}

				@Override
				public void onTempoEnd() {
				}
			});
		}

		if (params.v() != null) {
			this.audioProcessor.a(params.v());
		}
	}

	private void configureOverlays(MTVideoRecorder.d params) {
		this.overlayRenderer.setRecordSpeed(params.i());

		PreviewFrameListener previewFrameListener = null;
		this.previewManager.a(previewFrameListener);
		if (params.u() != null) {
			InterpolatedTimeStamper processor = new InterpolatedTimeStamper(params.h());
			Logger3.debug("MTVideoRecorderHardware", "x1:" + params.u().a() + " y1:" + params.u().b() + " x2:" + params.u().c() + " y2:" + params.u().d());
			processor.setBezierInterpolator(params.u().a(), params.u().b(), params.u().c(), params.u().d());
			this.previewManager.a(processor);
		}

		if (params.v() != null) {
			SkipTimeStamper skipTimeStamper = new SkipTimeStamper(params.v());
			this.previewManager.a(skipTimeStamper);
		}

	}

	@Override
	public boolean u() {
		return this.state.get() != 0;
	}

	@Override
	public synchronized void t() {
		if (this.mediaEncoder != null) {
			if (this.firstFrameAvailable && this.state.get() == 2) {
				Logger3.debug("MTVideoRecorderHardware", "stopRecord() called: pendingStop = " + this.pendingStop);
				this.finishRecord();
			} else if (this.state.get() == 1 || this.state.get() == 2 && !this.pendingStop) {
				Logger3.warn("MTVideoRecorderHardware", "Wait first frame available to stop record.");
				this.pendingStop = true;
				this.a(this.stopRetryTask, 300);
			}

		}
	}

	private void finishRecord() {
		// State 3 keeps u() true until onStop resets it to 0 in onRecordFinish2 or onRecordError3.
		this.state.set(3);
		if (this.mediaEncoder != null) {
			try {
				this.mediaEncoder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		// started is cleared on each start and set again by e(), so release happens only in that
		// case.
		if (this.started) {
			if (this.mediaEncoder != null) {
				this.mediaEncoder.release();
			}

			this.started = false;
		}

	}

	// Forces the stop if the first frame still has not arrived after the delay
	private Runnable stopRetryTask = new Runnable() {
		@Override
		public void run() {
			if (VideoRecorderHardware.this.u()) {
				Logger3.error("MTVideoRecorderHardware", "stop record error: FirstFrameAvailable:" + VideoRecorderHardware.this.firstFrameAvailable + " State:" + VideoRecorderHardware.this.state.get() + " PendingStop:" + VideoRecorderHardware.this.pendingStop);
				VideoRecorderHardware.this.finishRecord();
			}

		}
	};

	@Override
	public void h_() {
	}

	@Override
	public void i_() {
	}

	@Override
	public void j_() {
	}
}
