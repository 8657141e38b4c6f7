/*
 * Captures microphone PCM at 44100 Hz through an AudioRecorder and fans each buffer out to
 * registered AudioRecordListeners, optionally first passing it through an AudioTempoUtils
 * processor for speed, pitch, time stamping or frame skipping. startRecord launches two producers
 * together: the AudioRecorder callbacks, which reach listeners only while callbacksSuppressed is
 * false, and a pacing thread, which posts zero-filled buffers at wall-clock rate only while
 * callbacksSuppressed is true. Toggling that flag therefore switches listeners between live and
 * silent data without stopping. Pausing is coordinated through pauseLock and tempo processing
 * through speedLock, and stopRecord tears down both producers and flushes any pending tempo
 * output.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.annotation.FloatRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;

import com.renvozo.media.utils.AudioTempoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AudioRecorder;
import unnamed.CameraContainer;
import unnamed.CameraFeature;
import unnamed.Logger3;
import unnamed.Recorder;

public final class MTAudioProcessor extends CameraFeature
{
	/**
	 * build hands the builder to the private constructor, which copies the channel layout (mono
	 * unless changed) and registers the optional permission listener.
	 */
	public static final class AudioProcessorBuilder
	{
		private ChannelConfig channelConfig;
		private OnPermissionDeniedListener permissionListener;

		public AudioProcessorBuilder()
		{
			this.channelConfig = ChannelConfig.CHANNEL_IN_MONO;
		}

		public AudioProcessorBuilder setChannelConfig(ChannelConfig channelConfig)
		{
			this.channelConfig = channelConfig;
			return this;
		}

		public MTAudioProcessor build()
		{
			return new MTAudioProcessor(this);
		}

		public AudioProcessorBuilder setPermissionListener(OnPermissionDeniedListener onPermissionDeniedListener)
		{
			this.permissionListener = onPermissionDeniedListener;
			return this;
		}
	}

	private final static AudioSource audioSource = AudioSource.MIC;
	/**
	 * Created by each startAudioRecorder and set to null by stopRecord; pauseRecord and
	 * resumeRecord only log an error when it is null.
	 */
	private AudioRecorder audioRecorder;
	/**
	 * Callbacks go out in insertion order; addAudioRecordListener rejects null and duplicates.
	 */
	private List<AudioRecordListener> listeners;
	private List<OnPermissionDeniedListener> permissionListeners;
	private boolean recording2;
	private ChannelConfig channelConfig = ChannelConfig.CHANNEL_IN_MONO;
	private AudioFormat audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * new Handler() binds to the Looper of the constructing thread, so everything the pacing
	 * thread posts runs there; constructing on a thread without a Looper throws.
	 */
	private Handler mainHandler;
	/**
	 * Read on every AudioRecorder callback and every pacing-loop pass, so flipping it
	 * mid-recording switches which producer feeds the listeners.
	 */
	private boolean callbacksSuppressed;

	private volatile Thread recordThread;//按缓存时长定时分发静音数据的线程
	/**
	 * Besides ending the pacing loop, this makes a second startRecord a no-op while capture is
	 * running.
	 */
	private volatile boolean recordingActive;//线程启动标记
	private long bufferDurationUs;//一次缓存时长
	/**
	 * -1 means the pacing clock has not started; writtenDuration counts the microseconds of silent
	 * buffers already emitted since startTime.
	 */
	private long startTime = -1;
	private long writtenDuration = 0;
	private boolean paused3;

	private MTAudioProcessor(AudioProcessorBuilder builder)
	{
		this.mainHandler = new Handler();
		this.callbacksSuppressed = false;
		this.listeners = new ArrayList<>();
		this.permissionListeners = new ArrayList<>();
		this.channelConfig = builder.channelConfig;
		addPermissionListener(builder.permissionListener);
	}

	/**
	 * Null and already registered listeners are ignored, so the builder may pass null.
	 */
	void addPermissionListener(OnPermissionDeniedListener listener)
	{
		if (listener != null && !this.permissionListeners.contains(listener))
		{
			this.permissionListeners.add(listener);
		}
	}

	public void addAudioRecordListener(AudioRecordListener listener)
	{
		if (listener != null && !this.listeners.contains(listener))
		{
			this.listeners.add(listener);
		}
	}

	public void setCallbacksSuppressed(boolean suppressed)
	{
		this.callbacksSuppressed = suppressed;
	}

	public ChannelConfig getChannelConfig()
	{
		return this.channelConfig;
	}

	public AudioFormat getAudioFormat()
	{
		return this.audioFormat;
	}


	/**
	 * Queried live on every call, so the result changes if the permission is revoked during
	 * capture.
	 */
	private boolean hasRecordPermission()
	{
		return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onStart(@NonNull CameraContainer cameraContainer)
	{
		super.onStart(cameraContainer);
		startRecord();
	}

	@Override
	public void onStop(@NonNull CameraContainer cameraContainer)
	{
		super.onStop(cameraContainer);
		stopRecord();
	}

	/**
	 * Scans the parallel permissions and grantResults arrays for RECORD_AUDIO, keeping the last
	 * match. Capture restarts only if that entry was granted, and startRecord ignores the call if
	 * capture is already active.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		int index = -1;
		for (int i = 0; i < permissions.length; i++)
		{
			if (permissions[i].equals(Manifest.permission.RECORD_AUDIO))
			{
				index = i;
			}
		}
		if (index != -1 && grantResults[index] == PackageManager.PERMISSION_GRANTED)
		{
			startRecord();
		}
	}

	/**
	 * True only while the flag is set and RECORD_AUDIO is still granted at the moment of the call.
	 */
	public boolean isRecording2()
	{
		return recording2 && hasRecordPermission();
	}

	/**
	 * Reached from the AudioRecorder's onRecordError callback, not from onRecordError below. It
	 * clears recording2 before notifying the permission listeners.
	 */
	@MainThread
	private void onPermissionDenied()
	{
		Logger3.warn("MTAudioProcessor", "Audio permission denied by the fucking permission manager!");
		recording2 = false;
		for (OnPermissionDeniedListener next : permissionListeners)
		{
			next.onPermissionDenied();
		}
	}

	@MainThread
	private void onRecordStart()
	{
		Logger3.debug("MTAudioProcessor", "On audio record start.");
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.get(i).onRecordStart2();
		}
	}

	/**
	 * Runs on whichever thread calls it: the onBufferReady caller for live data, the Handler's
	 * thread for silent buffers, and the stopRecord caller for the flushed tail. dataSize -1 marks
	 * a dropped buffer; actualDataSize is the number of captured bytes the delivery stands for.
	 */
	@WorkerThread
	private void dispatchAudioData(byte[] data, int dataSize, int actualDataSize)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.get(i).onAudioData(data, dataSize, actualDataSize);
		}
	}

	@MainThread
	private void onRecordError()
	{
		Logger3.error("MTAudioProcessor", "On audio record error.");
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.get(i).onRecordError2();
		}
	}

	@MainThread
	private void onRecordStop()
	{
		Logger3.debug("MTAudioProcessor", "On audio record stop.");
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.get(i).onRecordStop();
		}
	}

	public interface AudioRecordListener
	{
		@MainThread
		void onRecordStart2();

		@WorkerThread
		void onAudioData(byte[] data, int dataSize, int actualDataSize);

		@MainThread
		void onRecordError2();

		@MainThread
		void onRecordStop();
	}

	public interface OnPermissionDeniedListener
	{
		void onPermissionDenied();
	}

	/**
	 * ChannelConfig and AudioFormat below reuse Android class names, which is why
	 * android.media.AudioFormat has to be fully qualified inside them.
	 */
	public enum AudioSource
	{
		MIC(MediaRecorder.AudioSource.MIC);
		public int value;

		AudioSource(int value)
		{
			this.value = value;
		}
	}

	public enum ChannelConfig
	{
		CHANNEL_IN_MONO(android.media.AudioFormat.CHANNEL_IN_MONO),
		CHANNEL_IN_STEREO(android.media.AudioFormat.CHANNEL_IN_STEREO);

		public int value;

		ChannelConfig(int value)
		{
			this.value = value;
		}
	}

	public enum AudioFormat
	{
		ENCODING_PCM_16BIT(android.media.AudioFormat.ENCODING_PCM_16BIT);

		public int value;

		AudioFormat(int value)
		{
			this.value = value;
		}
	}

	/**
	 * Every lifecycle callback is dropped while callbacksSuppressed is set. A record error goes to
	 * the permission listeners, while cancel and timeout both reach the record listeners as
	 * errors.
	 */
	private void startAudioRecorder()
	{
		audioRecorder = AudioRecorder.createRecorderWithMinBuffer(audioSource.value, 44100, channelConfig.value, audioFormat.value, new AudioRecorder.RecordCallback<byte[]>()
		{
			@MainThread
			@Override
			public void onRecordStart()
			{
				if (!callbacksSuppressed)
				{
					MTAudioProcessor.this.onRecordStart();
				}
			}

			@MainThread
			@Override
			public void onRecordError()
			{
				if (!callbacksSuppressed)
				{
					MTAudioProcessor.this.onPermissionDenied();
				}
			}

			@WorkerThread
			@Override
			public void onBufferReady(byte[] buffer, int bufferSize)
			{
				// The AudioRecord error codes ERROR_INVALID_OPERATION and ERROR_BAD_VALUE arrive
				// in place of a size and are discarded.
				if (!callbacksSuppressed && bufferSize != AudioRecord.ERROR_INVALID_OPERATION && bufferSize != AudioRecord.ERROR_BAD_VALUE)
				{
					// Processing needs an AudioTempoUtils plus at least one of: non-unity speed or
					// pitch, time stamping combined with enableTempoOverride, or skip times. Time
					// stamping alone leaves the audio untouched.
					if (tempoUtils != null && (speed != 1.0F || pitch != 1.0F
							|| (timeStamped && tempoOverride) || skipEnabled))
					{
						// tempoUtils is checked again inside speedLock because releaseTempo may
						// release it and set it to null between the outer check and this point.
						synchronized (speedLock)
						{
							processedBuffer = tempoUtils != null ? tempoUtils.transfer(buffer, bufferSize) : null;
						}
						// When skipping is on, an empty result is delivered as the raw buffer with
						// dataSize -1 so listeners can tell it was dropped. Every branch here
						// passes the captured bufferSize as actualDataSize.
						if (processedBuffer == null || processedBuffer.length == 0)
						{
							if (!skipEnabled)
							{
								dispatchAudioData(buffer, bufferSize, bufferSize);
							} else
							{
								dispatchAudioData(buffer, -1, bufferSize);
							}
						} else
						{
							dispatchAudioData(processedBuffer, processedBuffer.length, bufferSize);
						}
					} else
					{
						dispatchAudioData(buffer, bufferSize, bufferSize);
					}
				}
			}

			@MainThread
			@Override
			public void onRecordStop()
			{
				if (!callbacksSuppressed)
				{
					MTAudioProcessor.this.onRecordStop();
				}
			}

			@MainThread
			@Override
			public void onRecordCancel()
			{
				if (!callbacksSuppressed)
				{
					MTAudioProcessor.this.onRecordError();
				}
			}

			@MainThread
			@Override
			public void onRecordTimeout()
			{
				if (!callbacksSuppressed)
				{
					MTAudioProcessor.this.onRecordError();
				}
			}
		});
		audioRecorder.startRecord2(3000);
	}

	/**
	 * The pacing thread mirrors the AudioRecorder events, but it fires start, data, stop and error
	 * only while callbacksSuppressed is true, and it posts each of them to mainHandler.
	 */
	private void startRecordThread()
	{
		recordThread = new Thread("MTRecordAudioTrackThread")
		{
			@Override
			public void run()
			{
				try
				{
					int minBufferSize = AudioRecord.getMinBufferSize(getSampleRate(), channelConfig.value, audioFormat.value);
					// Java zero-fills new arrays, so this buffer is silence for 16-bit PCM.
					audioBuffer = new byte[minBufferSize];
					bufferDurationUs = Recorder.calculateDurationUs(minBufferSize, 2, getSampleRate(), getChannelCount(MTAudioProcessor.this));
					if (callbacksSuppressed)
					{
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								MTAudioProcessor.this.onRecordStart();
							}
						});
					}
					// The identity check ends an older thread once a newer startRecord has
					// replaced recordThread.
					while (recordingActive && recordThread == this)
					{
						synchronized (pauseLock)
						{
							if (paused3)
							{
								// There is a single wait, ended by resumeRecord or stopRecord. The
								// clock is reset afterwards so paused time is not paid back as a
								// burst of silent buffers.
								pauseLock.wait();
								writtenDuration = 0;
								startTime = -1;
							}
						}

						long t;
						if (startTime < 0)
						{
							startTime = System.currentTimeMillis();
							writtenDuration = 0;
							t = 0;
						}
						else
						{
							// Converts elapsed milliseconds to microseconds to match
							// bufferDurationUs.
							t = (System.currentTimeMillis() - startTime) * 1000;
						}
						long delta;
						delta = t - writtenDuration;

						// Emits one buffer per whole bufferDurationUs owed. For example, with
						// bufferDurationUs 20000 and 50 ms elapsed, delta is 50000: two buffers
						// are posted, writtenDuration becomes 40000, and the leftover 10000 gives
						// a sleep of 10 ms.
						while (delta >= bufferDurationUs)
						{
							if (callbacksSuppressed)
							{
								mainHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										dispatchAudioData(audioBuffer, audioBuffer.length, audioBuffer.length);
									}
								});
							}
							delta -= bufferDurationUs;
							writtenDuration += bufferDurationUs;
						}
						long sleepUs = bufferDurationUs - delta;
						try {
							Thread.sleep(sleepUs / 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					writtenDuration = 0;
					startTime = -1;
					if (callbacksSuppressed)
					{
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								onRecordStop();
							}
						});
					}
				} catch (Exception e)
				{
					// Any exception ends the thread; listeners hear of it as a record error only
					// while callbacks are suppressed.
					e.printStackTrace();
					if (callbacksSuppressed)
					{
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								onRecordError();
							}
						});
					}
				}
			}

		};
		recordThread.start();
	}

	/**
	 * Shared by pause, resume and stop and by the pacing thread, which waits on it while paused3
	 * is set.
	 */
	private final Object pauseLock = new Object();
	/**
	 * Sets the pause flag even when no recorder exists, so the pacing thread still blocks on its
	 * next pass.
	 */
	public void pauseRecord()
	{
		synchronized (pauseLock)
		{
            if(audioRecorder != null)
            {
                audioRecorder.pauseRecord();
                Logger3.debug("MTAudioProcessor", "pauseRecord AudioRecorder");
            }
            else
            {
                Logger3.error("MTAudioProcessor", "pauseRecord AudioRecorder is null");
            }

			paused3 = true;
		}
	}

	public void resumeRecord()
	{
		synchronized (pauseLock)
		{
            if(audioRecorder != null)
            {
                audioRecorder.resumeRecord();
                Logger3.debug("MTAudioProcessor", "resumeRecord AudioRecorder");
            }
            else
            {
                Logger3.error("MTAudioProcessor", "resumeRecord AudioRecorder is null");
            }

			paused3 = false;
			// Object.notifyAll must be called while holding pauseLock, hence inside the block.
			pauseLock.notifyAll();
		}
	}

	/**
	 * Without RECORD_AUDIO the call only logs; onRequestPermissionsResult retries after a grant.
	 */
	public void startRecord()
	{
		if (!hasRecordPermission())
		{
			Logger3.error("MTAudioProcessor", "Failed to start record as audio permission denied at runtime.");
			return;
		}
		if (recordingActive)
		{
			return;
		}
		recording2 = true;
		recordingActive = true;
		startAudioRecorder();
		startRecordThread();
	}

	/**
	 * The recorder is stopped first. Then recordingActive is cleared and pauseLock notified, so a
	 * paused pacing thread wakes and leaves its loop. Finally any tempo tail is flushed to
	 * listeners on the calling thread.
	 */
	public void stopRecord()
	{
		Logger3.debug("MTAudioProcessor", "Stop record audio.");
		if (audioRecorder != null)
		{
			audioRecorder.stopRecord2();
			audioRecorder = null;
		}
		recordingActive = false;
		synchronized (pauseLock)
		{
			pauseLock.notifyAll();
		}
		releaseTempo();
	}

	public int getSampleRate()
	{
		return 44100;
	}

	/**
	 * Mono gives 1 and stereo 2. The result feeds both the buffer-duration calculation and the
	 * AudioTempoUtils input setup.
	 */
	private int getChannelCount(MTAudioProcessor recorder)
	{
		ChannelConfig channelConfig = recorder.getChannelConfig();
		int channelCount = 1;
		switch (channelConfig)
		{
			case CHANNEL_IN_MONO:
				channelCount = 1;
				break;
			case CHANNEL_IN_STEREO:
				channelCount = 2;
				break;
		}
		return channelCount;
	}

	private float speed = 1.0F;
	private float pitch = 1.0F;
	private boolean timeStamped = false;
	private boolean tempoOverride = false;
	private boolean skipEnabled = false;
	/**
	 * Each of the three configuring setters replaces this, so only the most recently created
	 * instance processes audio.
	 */
	private AudioTempoUtils tempoUtils;
	private byte[] audioBuffer;
	private final Object speedLock = new Object();
	private byte[] processedBuffer;

	/**
	 * Unity speed and pitch return early without creating a processor, which keeps onBufferReady
	 * on the pass-through path.
	 */
	public void setSpeedAndPitch(@FloatRange(from = 0.5, to = 2) float speed, @FloatRange(from = 0.25, to = 2) float pitch)
	{
		if (speed == 1 && pitch == 1)
		{
			return;
		}
		Logger3.debug("MTAudioProcessor", "start record speed. speed:" + speed + " pitch:" + pitch);
		tempoUtils = new AudioTempoUtils();
		tempoUtils.setInAudioParam(getChannelCount(this), getSampleRate(), getAudioFormat().value);
		tempoUtils.setRate(speed);
		tempoUtils.setRecordPitch(pitch);
		tempoUtils.init();
		this.speed = speed;
		this.pitch = pitch;
	}

	/**
	 * All-zero arguments mean no time stamping.
	 */
	public void setTimeStamper(long outDataLimitDuration,float x1, float y1, float x2, float y2)
	{
		if (outDataLimitDuration == 0 && x1 == 0 && y1 == 0 && x2 == 0 && y2 == 0)
		{
			return;
		}

		Logger3.debug("MTAudioProcessor", "start record time stamper.");
		Logger3.debug("MTAudioProcessor", "x1:" + x1 + " y1:" + y1 + " x2:" + x2 + " y2:" + y2);
		tempoUtils = new AudioTempoUtils();
		tempoUtils.setInAudioParam(getChannelCount(this), getSampleRate(), getAudioFormat().value);
		tempoUtils.setOutDataLimitDuration(outDataLimitDuration);
		tempoUtils.setNolinearBezierParam(x1, y1, x2, y2, 0.002F);
		tempoUtils.init();
		timeStamped = true;
	}

	/**
	 * Flattens the ranges into start0, end0, start1, end1, and so on, each divided by 1000; a
	 * range of 1500 to 3000 becomes 1.5 and 3.0.
	 */
	public void setSkipTimes(ArrayList<MTVideoRecorder.SkipTimeValue> skipTimes)
	{
		if(skipTimes == null || skipTimes.size() == 0)
		{
			return;
		}

		Logger3.debug("MTAudioProcessor", "start record skip time stamper.");
		float[] skipTimeArray = new float[skipTimes.size() * 2];
		for (int i = 0; i < skipTimes.size(); i++)
		{
			MTVideoRecorder.SkipTimeValue skipTimeValue = skipTimes.get(i);
			skipTimeArray[i * 2] = (float) skipTimeValue.getStartTime() / (float) 1000;
			skipTimeArray[i * 2 + 1] = (float) skipTimeValue.getEndTime() / (float) 1000;
		}
		Logger3.debug("MTAudioProcessor", "skip time:" + Arrays.toString(skipTimeArray));
		tempoUtils = new AudioTempoUtils();
		tempoUtils.setInAudioParam(getChannelCount(this), getSampleRate(), getAudioFormat().value);
		tempoUtils.setDropFrame(skipTimeArray, skipTimeArray.length);
		tempoUtils.init();
		skipEnabled = true;
	}

	public void enableTempoOverride()
	{
		this.tempoOverride = true;
	}

	/**
	 * Resets every mode to neutral. Then, under speedLock, it drains the processor, delivers the
	 * tail with actualDataSize 0 because no new captured bytes correspond to it, and releases the
	 * processor.
	 */
	public void releaseTempo()
	{
		speed = 1.0F;
		pitch = 1.0F;
		timeStamped = false;
		tempoOverride = false;
		skipEnabled = false;
		if (tempoUtils != null)
		{
			Logger3.debug("MTAudioProcessor", "release record speed.");
			synchronized (speedLock)
			{
				processedBuffer = tempoUtils.flush();
				if (processedBuffer != null && processedBuffer.length > 0)
				{
					dispatchAudioData(processedBuffer, processedBuffer.length, 0);
				}
				tempoUtils.release();
				tempoUtils = null;
			}
		}
	}
}
