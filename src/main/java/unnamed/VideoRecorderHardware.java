/*
 * Records video through the preview renderer's encoder, feeds it microphone data from the audio
 * processor, and passes the encoder's prepare, start, stop, progress and first-frame events on to
 * two optional record listeners on the main thread. onCreate wires up the encoder and registers
 * the audio listener. startRecord sets orientation, size, bitrate, watermark and timestamp
 * processors, then starts the encoder. stopRecord either finishes the recording or defers until
 * the first frame arrives. An atomic state moves from starting to recording to stopping and back
 * to idle when the encoder reports a stop or an error, and that state decides which calls take
 * effect.
 */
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

import unnamed.SizeResolver.Size2;

/**
 * Below API 18 onCreate returns before the encoder is set, so startRecord, stopRecord and
 * onAudioData all find it null and do nothing.
 */
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoRecorderHardware extends MTVideoRecorder implements MTAudioProcessor.AudioRecordListener {
	// 0 = idle, 1 = starting, 2 = recording, 3 = stopping
	private final AtomicInteger state = new AtomicInteger(0);
	private OverlayRenderer overlayRenderer;
	private String videoFile;
	private MTVideoRecorder.RecordListener listener;
	private MTVideoRecorder.RecordListenerAdapter secondListener;
	private MTCameraPreviewManager previewManager;
	/**
	 * Set when stopRecord arrives before the first frame. onFirstFrameAvailable consumes it, and
	 * each startRecord clears it.
	 */
	private boolean pendingStop;
	private boolean started;
	private boolean startOnCreate;
	/**
	 * Last reported progress in milliseconds. startRecord resets it and maxTime to 0.
	 */
	private long currentTime;
	private long maxTime;
	private Recorder mediaEncoder;
	/**
	 * stopRecord finishes directly only while this is true and the state is 2.
	 */
	private boolean firstFrameAvailable;
	/**
	 * The focus mode in use before recording switched to continuous video. restoreFocusMode puts
	 * it back after a finish or an error.
	 */
	private MTCamera.FocusMode savedFocusMode;
	private MTAudioProcessor audioProcessor;

	/**
	 * builder.audioEnabled decides whether onCreate prepares the encoder right away.
	 */
	public VideoRecorderHardware(MTVideoRecorder.RecorderBuilder builder) {
		this.listener = builder.listener;
		this.secondListener = builder.callback;
		this.startOnCreate = builder.audioEnabled;
	}

	@Override
	public void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
		super.onCreate(container, savedInstanceState);
		if (Build.VERSION.SDK_INT < 18) {
			Logger3.warn("MTVideoRecorderHardware", "MTVideoRecorderHardware is not supported below 4.3.");
			return;
		}
		this.previewManager = this.findFeature(MTCameraPreviewManager.class);
		if (this.previewManager == null) {
			throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
		} else {
			this.overlayRenderer = this.previewManager.getRenderer();
			this.mediaEncoder = this.overlayRenderer.getRecorder();
			if (this.overlayRenderer == null) {
				throw new RuntimeException("CameraPreviewView must not be null.");
			} else {
				this.audioProcessor = this.findFeature(MTAudioProcessor.class);
				if (this.audioProcessor == null) {
					throw new RuntimeException("You must add MTAudioRecorder component to camera.");
				} else {
					this.audioProcessor.addAudioRecordListener(this);
					// The encoder's audio parameters follow the processor's channel config and
					// sample rate. The sample format is fixed by getPcmEncoding.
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
					// Every callback carries an int code where 0 means success. Any other code
					// goes to onRecordError3, except code 7 on stop.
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
							// The stop has arrived, so the delayed stopRetryTask posted by
							// stopRecord is cancelled and cannot force a second finish.
							VideoRecorderHardware.this.removeCallback(VideoRecorderHardware.this.stopRetryTask);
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
						public void onProgress(long currentTimeUs, long maxTimeUs) {
							// The recorder counts microseconds, so 12,500,000 is reported as
							// 12,500 ms.
							long curSecond = currentTimeUs / 1000L;
							long maxSecond = maxTimeUs / 1000L;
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
	public void onStop(@NonNull CameraContainer container) {
		super.onStop(container);
		if (this.audioProcessor != null) {
			this.audioProcessor.pauseRecord();
		}
	}

	/**
	 * Stereo maps to 2 channels. Every other config maps to 1.
	 */
	private int getChannelCount(MTAudioProcessor audioProcessor) {
		MTAudioProcessor.ChannelConfig channelConfig = audioProcessor.getChannelConfig();
		switch (channelConfig) {
			case CHANNEL_IN_STEREO:
				return 2;
			default:
				return 1;
		}
	}

	private int getSampleRate(MTAudioProcessor audioProcessor) {
		return audioProcessor.getSampleRate();
	}

	// Always 16-bit PCM, whatever format the processor reports
	private int getPcmEncoding(MTAudioProcessor audioProcessor) {
		switch (audioProcessor.getAudioFormat()) {
			default:
				return 2;
		}
	}

	@Override
	public void onAudioData(byte[] data, int offset, int length) {
		if (this.mediaEncoder != null) {
			this.mediaEncoder.writeAudio(data, offset, length);
		}

	}

	@Override
	protected void onDestroy(@NonNull CameraContainer container) {
		super.onDestroy(container);
		this.started = true;
	}

	@MainThread
	private void enableContinuousFocus() {
		MTCamera camera = this.getCamera();
		MTCamera.d cameraInfo = this.getCameraInfo();
		if (camera.k() && cameraInfo != null) {
			this.savedFocusMode = cameraInfo.j();
			camera.a(MTCamera.FocusMode.CONTINUOUS_VIDEO);
		}

	}

	@MainThread
	private void restoreFocusMode() {
		MTCamera camera = this.getCamera();
		if (camera.k() && this.savedFocusMode != null) {
			camera.a(this.savedFocusMode);
		}

	}

	/**
	 * Only a change from starting (1) to recording (2) is accepted. A start callback that arrives
	 * after an error has reset the state to 0 is ignored. Both listeners then get onStart on the
	 * main thread, after the focus switch.
	 */
	protected synchronized void onRecordStart3() {
		Logger3.debug("MTVideoRecorderHardware", "onRecordStart() called");
		if (this.state.get() == 1) {
			this.state.set(2);
			this.postToMainThread(new Runnable() {
				@Override
				public void run() {
					VideoRecorderHardware.this.enableContinuousFocus();
					if (VideoRecorderHardware.this.listener != null) {
						VideoRecorderHardware.this.listener.onStart();
					}

					if (VideoRecorderHardware.this.secondListener != null) {
						VideoRecorderHardware.this.secondListener.onStart();
					}

				}
			});
		}

	}

	/**
	 * The flag is set only when the posted runnable runs. Until then stopRecord still sees false
	 * and defers.
	 */
	protected void onFirstFrameAvailable() {
		this.postToMainThread(new Runnable() {
			@Override
			public void run() {
				synchronized (VideoRecorderHardware.this) {
					Logger3.debug("MTVideoRecorderHardware", "On first video frame available.");
					VideoRecorderHardware.this.firstFrameAvailable = true;
					// A stop requested before the first frame is replayed here, on the posted
					// runnable and under the same lock as stopRecord().
					if (VideoRecorderHardware.this.pendingStop) {
						VideoRecorderHardware.this.stopRecord();
						VideoRecorderHardware.this.pendingStop = false;
					}

				}
			}
		});
	}

	/**
	 * Reached for stop code 0 (normal) or 7 (maximum time). Unlike the error path, it also
	 * releases the processor's tempo state before posting the listeners' onStop with the saved
	 * file path.
	 */
	protected void onRecordFinish2(final String videoFile, final boolean ixMaxRecordTime) {
		Logger3.debug("MTVideoRecorderHardware", "onRecordFinish() called with: videoFile = [" + this.videoFile + "], ixMaxRecordTime = [" + ixMaxRecordTime + "]");
		// Resets state so that a new start is accepted. The listener calls are posted via
		// postToMainThread.
		this.state.set(0);
		this.firstFrameAvailable = false;
		this.audioProcessor.pauseRecord();
		this.audioProcessor.releaseTempo();
		this.postToMainThread(new Runnable() {
			@Override
			public void run() {
				VideoRecorderHardware.this.restoreFocusMode();
				if (VideoRecorderHardware.this.listener != null) {
					VideoRecorderHardware.this.listener.onStop(videoFile, ixMaxRecordTime);
				}

				if (VideoRecorderHardware.this.secondListener != null) {
					VideoRecorderHardware.this.secondListener.onStop(videoFile, ixMaxRecordTime);
				}

			}
		});
	}

	/**
	 * Values arrive already in milliseconds. The first listener gets only the current time; the
	 * second gets the current time and the maximum.
	 */
	protected void onRecordProgress(final long currentTime, final long maxTime) {
		this.currentTime = currentTime;
		this.maxTime = maxTime;
		if (this.listener != null) {
			this.postToMainThread(new Runnable() {
				@Override
				public void run() {
					VideoRecorderHardware.this.listener.onProgress(currentTime);
				}
			});
		}

		if (this.secondListener != null) {
			this.postToMainThread(new Runnable() {
				@Override
				public void run() {
					VideoRecorderHardware.this.secondListener.onProgress(currentTime);
					VideoRecorderHardware.this.secondListener.onRecordTime(maxTime);
				}
			});
		}

	}

	/**
	 * Resets to idle and pauses audio. On the main thread it then maps encoder codes to ErrorCode,
	 * and any code not listed becomes UNKNOWN. For example, the -2 raised by startRecord when
	 * audio is unavailable reaches both listeners as AUDIO_PERMISSION_DENIED.
	 */
	protected synchronized void onRecordError3(final int error) {
		Logger3.error("MTVideoRecorderHardware", "onRecordError() called with: error = [" + error + "]");
		this.state.set(0);
		this.firstFrameAvailable = false;
		this.audioProcessor.pauseRecord();
		this.postToMainThread(new Runnable() {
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
					VideoRecorderHardware.this.listener.onError(errorCode);
				}
				if (VideoRecorderHardware.this.secondListener != null) {
					VideoRecorderHardware.this.secondListener.onError(errorCode);
				}
			}
		});
	}

	// Returns {x, y, width, height} of the displayed area on the surface, rotated to the picture orientation
	private int[] computeVideoRect(int picOrientation) {
		// Stays all zeros when camera info or the surface size is missing.
		int[] rect = new int[4];
		MTCamera.d cameraInfo = this.getCameraInfo();
		if (cameraInfo != null) {
			MTCamera.q size = this.previewManager.getSurfaceSize();
			if (size == null) {
				return rect;
			}

			MTCameraLayout cameraLayout = this.getCameraLayout();
			assert cameraLayout != null : "Camera layout must not be null.";

			RectF displayRect = cameraLayout.getDisplayRectOnSurface();
			// The display rect holds fractions of the surface. With component c = 1000, left 0.1
			// and right 0.9 give 100 and 900, a span of 800. When cameraInfo.n() is 2, the two
			// size components are swapped and 90 is added to the orientation.
			MTCamera.q cameraSize = cameraInfo.n() == 2 ? new MTCamera.q(size.c, size.b) : size;
			int left = (int) ((float) cameraSize.c * displayRect.left);
			int top = (int) ((float) cameraSize.b * displayRect.top);
			int right = (int) ((float) cameraSize.c * displayRect.right);
			int bottom = (int) ((float) cameraSize.b * displayRect.bottom);
			if (cameraInfo.n() == 2) {
				picOrientation += 90;
			}

			// Because of the +90 above, an input of 270 can become 360 and land in this branch.
			// Here index 0 gets top and index 2 gets bottom minus top, the reverse of the else
			// branch.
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
	public MTCamera.q getVideoSize() {
		// Reports the size last given to the encoder, which startRecord sets.
		Size2 encodeSize = this.mediaEncoder.getVideoSize();
		return new MTCamera.q(encodeSize.width, encodeSize.height);
	}

	@Override
	public synchronized void startRecord(MTVideoRecorder.RecordParams params) {
		if (this.mediaEncoder != null && this.overlayRenderer != null && this.state.get() == 0 && this.getCamera().i()) {
			Logger3.debug("MTVideoRecorderHardware", "startRecord() called with: videoDir = [" + params.getVideoDir() + "], videoName = [" + params.getVideoName() + "], orientation = [" + params.getOrientation() + "]");
			if (params.isRecordAudio()) {
				if (params.isAudioTrackOnly()) {
					this.mediaEncoder.setAudioEnabled(true);
					// In audio-track-only mode the encoder takes audio while the processor's
					// callbacks are suppressed, and configureAudio is skipped.
					this.audioProcessor.setCallbacksSuppressed(true);
				} else if (this.audioProcessor.isRecording2()) {
					this.mediaEncoder.setAudioEnabled(true);
					this.audioProcessor.setCallbacksSuppressed(false);
					this.configureAudio(params);
				} else {
					// Audio is requested but unavailable. The call fails with -2 unless muted
					// recording is allowed by isMutelyWhenPermissionDenied().
					if (!params.isMutelyWhenPermissionDenied()) {
						this.onRecordError3(-2);
						return;
					}

					Logger3.warn("MTVideoRecorderHardware", "Record video mutely for audio permission denied.");
					this.mediaEncoder.setAudioEnabled(false);
				}
			} else {
				this.mediaEncoder.setAudioEnabled(false);
			}

			// The state must be 1 before the encoder starts, or onRecordStart3 would ignore the
			// start callback.
			this.state.set(1);
			this.currentTime = 0L;
			this.maxTime = 0L;
			int defaultOrientation = params.getOrientation();
			if (defaultOrientation == -1) {
				// No orientation given: derive the picture orientation from the device orientation
				int orientation = this.getOrientation();
				// Adds 90 modulo 360, so device 270 gives 0. A device value outside these four
				// cases leaves -1 in place.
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
			// Read as y, x, width, height. Width and height size the video when params give no
			// explicit size.
			int y = rect[0];
			int x = rect[1];
			int width = rect[2];
			int height = rect[3];
			this.overlayRenderer.setFlip(!params.isAutoMirror());
			int videoWidth = params.getVideoWidth();
			int videoHeight = params.getVideoHeight();
			// The longer side becomes the width at orientations other than 90/270. For example,
			// 720x1280 at 90 gives setVideoSize(720, 1280), and at 0 gives (1280, 720).
			if (videoWidth != 0 && videoHeight != 0) {
				if (defaultOrientation != 90 && defaultOrientation != 270) {
					this.mediaEncoder.setVideoSize(Math.max(videoWidth, videoHeight), Math.min(videoWidth, videoHeight));
				} else {
					this.mediaEncoder.setVideoSize(Math.min(videoWidth, videoHeight), Math.max(videoWidth, videoHeight));
				}

				// Without an explicit bitrate, use 6.5 bits per pixel
				if (params.getVideoBitrate() != 0) {
					this.mediaEncoder.setVideoBitrate(params.getVideoBitrate());
				} else {
					// For 720x1280: 720 × 6.5 × 1280 = 5,990,400.
					this.mediaEncoder.setVideoBitrate((int) ((double) videoWidth * 6.5D * (double) videoHeight));
				}
			} else {
				this.mediaEncoder.setVideoSize(width, height);
				if (params.getVideoBitrate() != 0) {
					this.mediaEncoder.setVideoBitrate(params.getVideoBitrate());
				} else {
					this.mediaEncoder.setVideoBitrate((int) ((double) width * 6.5D * (double) height));
				}
			}

			this.mediaEncoder.setMaxDuration(params.getMaxDuration());
			// Stored so the stop callback can report the same path to the listeners.
			this.videoFile = this.buildOutputPath(params.getVideoDir(), params.getVideoName());
			this.mediaEncoder.setOutputPath(this.videoFile);
			// -1 leaves the encoder's current record mode in place: 1 from onCreate, unless an
			// earlier start changed it.
			if (params.getSelectedIndex() != -1) {
				this.mediaEncoder.setRecordMode(params.getSelectedIndex());
			}

			Bitmap watermark = params.getWatermark();
			int alignment = params.getWatermarkWidth();
			int offset = params.getWatermarkHeight();
			int position = params.getWatermarkPosition();
			// A recycled bitmap is treated as absent, so the watermark is disabled instead of
			// drawn.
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

			MTCameraPreviewManager.ResultProcessor[] renderers = params.getRenderers();
			// Processors are passed when the array is null or non-empty. An empty array leaves the
			// manager's current processors unchanged.
			if (renderers == null || renderers.length > 0) {
				this.previewManager.setProcessors(renderers);
			}

			this.previewManager.setRenderTimestamp(params.getDiscardDelta());
			this.configureOverlays(params);
			// Per-take flags are reset before audio resumes and the encoder starts, so a first
			// frame or pending stop left over from an earlier take cannot affect this one.
			this.firstFrameAvailable = false;
			this.pendingStop = false;
			this.started = false;
			this.audioProcessor.resumeRecord();
			this.mediaEncoder.start();
		}

	}

	/**
	 * Called only when the processor is recording. With a time stamper, the processor gets the
	 * same curve as the render side, and the encoder's tempo-start event turns on the processor's
	 * tempo override.
	 */
	private void configureAudio(MTVideoRecorder.RecordParams params) {
		this.audioProcessor.setSpeedAndPitch(params.getRecordSpeed(), params.getRecordAudioPitch());
		if (params.getTimeStamper() != null) {
			this.audioProcessor.setTimeStamper(params.getMaxDuration(), params.getTimeStamper().getX1(), params.getTimeStamper().getY1(), params.getTimeStamper().getX2(), params.getTimeStamper().getY2());
			this.mediaEncoder.setTempoListener(new Recorder.TempoListener() {
				@Override
				public void onTempoStart() {
					VideoRecorderHardware.this.audioProcessor.enableTempoOverride();
				}

				@Override
				public void onTempoEnd() {
				}
			});
		}

		if (params.getSkipTimes() != null) {
			this.audioProcessor.setSkipTimes(params.getSkipTimes());
		}
	}

	/**
	 * Clears the render config with null first, then sets an interpolated stamper if a time
	 * stamper is given, then a skip stamper if skip times are given. When both are given, the skip
	 * stamper's call runs last.
	 */
	private void configureOverlays(MTVideoRecorder.RecordParams params) {
		this.overlayRenderer.setRecordSpeed(params.getRecordSpeed());

		PreviewFrameListener previewFrameListener = null;
		this.previewManager.setRenderConfig(previewFrameListener);
		if (params.getTimeStamper() != null) {
			InterpolatedTimeStamper processor = new InterpolatedTimeStamper(params.getMaxDuration());
			Logger3.debug("MTVideoRecorderHardware", "x1:" + params.getTimeStamper().getX1() + " y1:" + params.getTimeStamper().getY1() + " x2:" + params.getTimeStamper().getX2() + " y2:" + params.getTimeStamper().getY2());
			processor.setBezierInterpolator(params.getTimeStamper().getX1(), params.getTimeStamper().getY1(), params.getTimeStamper().getX2(), params.getTimeStamper().getY2());
			this.previewManager.setRenderConfig(processor);
		}

		if (params.getSkipTimes() != null) {
			SkipTimeStamper skipTimeStamper = new SkipTimeStamper(params.getSkipTimes());
			this.previewManager.setRenderConfig(skipTimeStamper);
		}

	}

	@Override
	public boolean isRecording() {
		// True while starting, recording and stopping.
		return this.state.get() != 0;
	}

	@Override
	public synchronized void stopRecord() {
		if (this.mediaEncoder != null) {
			if (this.firstFrameAvailable && this.state.get() == 2) {
				Logger3.debug("MTVideoRecorderHardware", "stopRecord() called: pendingStop = " + this.pendingStop);
				this.finishRecord();
			} else if (this.state.get() == 1 || this.state.get() == 2 && !this.pendingStop) {
				Logger3.warn("MTVideoRecorderHardware", "Wait first frame available to stop record.");
				this.pendingStop = true;
				this.postToMainThreadDelayed(this.stopRetryTask, 300);
			}

		}
	}

	private void finishRecord() {
		// State 3 keeps isRecording() true until onStop resets it to 0 in onRecordFinish2 or onRecordError3.
		this.state.set(3);
		if (this.mediaEncoder != null) {
			try {
				// A RuntimeException from stop is printed and swallowed, so the release step below
				// still runs.
				this.mediaEncoder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		// started is cleared on each start and set again by onDestroy(), so release happens only in that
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
			// Runs 300 ms after a deferred stop. If the encoder already reported its stop, the
			// state is 0 and nothing happens.
			if (VideoRecorderHardware.this.isRecording()) {
				Logger3.error("MTVideoRecorderHardware", "stop record error: FirstFrameAvailable:" + VideoRecorderHardware.this.firstFrameAvailable + " State:" + VideoRecorderHardware.this.state.get() + " PendingStop:" + VideoRecorderHardware.this.pendingStop);
				VideoRecorderHardware.this.finishRecord();
			}

		}
	};

	/**
	 * These three stay empty; this recorder reports start, error and stop through onRecordStart3,
	 * onRecordError3 and onRecordFinish2.
	 */
	@Override
	public void onRecordStart2() {
	}

	@Override
	public void onRecordError2() {
	}

	@Override
	public void onRecordStop() {
	}
}
