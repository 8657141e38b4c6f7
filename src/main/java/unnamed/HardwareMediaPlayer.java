/*
 * Wraps the platform MediaPlayer behind the AvPlayer contract and turns its callbacks into
 * listener, controller and notify calls. Source paths with the assets or raw prefix are opened as
 * file descriptors, and any other path is passed through as a string. Playback starts in steps:
 * start binds a surface from the controller, then issues prepare and sets pendingStart, and
 * onPrepared or setSurface re-enter start until startInner clears the flag. Seeks made while the
 * duration is 0 wait in pendingSeekMs until start runs after preparation. resetForPlay tears down
 * the player with releaseInner, builds a new one with initPlayer and reapplies the stored
 * settings.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;

import java.io.IOException;

/**
 * @desc 系统播放器
 */
class HardwareMediaPlayer extends AvPlayer {

	private MediaPlayer mediaPlayer;

	/**
	 * A seek requested while the duration is still 0 is parked here and applied in start once
	 * prepared. A value of -1 means nothing is pending.
	 */
	private long pendingSeekMs = -1;

	/**
	 * 构造方法
	 */
	HardwareMediaPlayer() {
		initPlayer();
	}

	@Override
	public void setDataSource(final String mediaPath) {
		PlayerLog.log("AVPlayerHardware", "setMediaPath mediaPath=" + mediaPath);
		// The path is stored before the empty and null checks, so it is kept even when nothing is
		// handed to the player.
		this.sourcePath = mediaPath;
		if (TextUtils.isEmpty(this.sourcePath)) {
			return;
		}
		// The finally blocks below call close, which can throw IOException; this outer catch is
		// what absorbs it.
		try {
			if (mediaPlayer == null) {
				return;
			}
			if (this.sourcePath.contains("avplayer@assets://")) {
				AssetFileDescriptor assetFileDescriptor = null;
				try {
					final String assetPath = this.sourcePath.replaceAll("avplayer@assets://", "");
					assetFileDescriptor = application.getAssets().openFd(assetPath);
					// Offset and length are passed because an asset descriptor can point into a
					// larger file rather than covering a whole file.
					mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not setDataSource succeeded, so the descriptor is closed on
					// both paths.
					if (assetFileDescriptor != null) {
						assetFileDescriptor.close();
					}
				}
				// Returning here keeps the prefixed string from reaching the plain setDataSource
				// call below.
				return;
			}
			if (this.sourcePath.contains("avplayer@raw://")) {
				AssetFileDescriptor afd = null;
				try {
					final int rawId = Integer.valueOf(this.sourcePath.replaceAll("avplayer@raw://", ""));
					afd = application.getResources().openRawResourceFd(rawId);
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (afd != null) {
						afd.close();
					}
				}
				return;
			}
			// Any path without either prefix, such as a file path or URL, goes to the player
			// unchanged.
			mediaPlayer.setDataSource(this.sourcePath);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void prepare() {
		if (mediaPlayer == null) {
			return;
		}
		PlayerLog.log("AVPlayerHardware", "prepareAsync");
		try {
			// prepareAsync returns at once; prepared becomes true only later, in onPrepared. If
			// the player rejects the call in its current state, -1 is reported instead of 0.
			mediaPlayer.prepareAsync();
			notifyStateChanged(0);
		} catch (IllegalStateException e) {
			notifyStateChanged(-1);
		}
	}

	@Override
	public void start() {
		PlayerLog.log("AVPlayerHardware", "start mPrepared=" + prepared + " mSurfaceAvailable=" + surfaceAvailable);
		if (mediaPlayer == null) {
			return;
		}
		// Until a surface is bound, starting is deferred. Setting pendingStart to true marks the
		// start as pending so setSurface or onPrepared will call start again.
		if (controller != null && !surfaceAvailable) {
			final Surface surface = controller.getSurface();
			if (surface == null || !surface.isValid()) {
				pendingStart = true;
				return;
			}
			// This call goes on to start itself, so the pending flag is cleared to keep setSurface
			// from starting a second time.
			pendingStart = false;
			setSurface(surface);
		}
		// prepared becomes true only in onPrepared. The first start therefore only kicks off
		// prepareAsync and leaves the start pending.
		if (!prepared) {
			prepare();
			pendingStart = true;
			return;
		}

		// A repeated start, for example from setSurface after onPrepared has already started
		// playback, stops here and does not call start or notify a second time.
		if (isPlaying()) {
			return;
		}
		if (pendingSeekMs > -1) {
			seekTo(pendingSeekMs);//必须在prepare之后
			// Reset so later starts do not jump back to the same position.
			pendingSeekMs = -1;
		}
		startInner();
	}

	@Override
	public void pause() {
		PlayerLog.log("AVPlayerHardware", "pause");
		if (mediaPlayer == null) {
			return;
		}
		if (isPlaying()) {
			mediaPlayer.pause();
		}
		// Notified even when nothing was playing, so listeners see the pause request either way.
		notifyPlayStateChanged(3);
	}

	@Override
	public void release() {
		PlayerLog.log("AVPlayerHardware", "release");
		super.release();
		// true also makes the controller release its surface.
		releaseInner(true);
	}

	@Override
	public void resetForPlay(boolean destroySurface) {
		PlayerLog.log("AVPlayerHardware", "resetForPlay");
		// The new player has no data source, so setDataSource must be called again before start
		// can prepare it.
		releaseInner(destroySurface);

		initPlayer();
		setProgressEnabled(progressEnabled);

		//恢复上一次状态
		setAutoPlay(autoPlay);
		// setLooping pushes the stored value into the new MediaPlayer; setAutoPlay and setSpeed
		// only store their values.
		setLooping(looping);
		setSpeed(playbackSpeed);
	}

	@Override
	public void seekTo(long position) {
		PlayerLog.log("AVPlayerHardware", "seekTo position=" + position);
		if (position < 0) {
			position = 0;
		}
		// A duration of 0 means there is no player or the media is not prepared yet. For example,
		// seekTo(5000) before prepare stores 5000, and start calls seekTo(5000) again after
		// onPrepared.
		final long duration = getDuration();
		if (duration == 0) {
			pendingSeekMs = position;
			return;
		}
		// Clamped to the end, e.g. with a duration of 60000 a request for 90000 seeks to 60000.
		if (position > duration) {
			position = duration;
		}

		if (mediaPlayer != null) {
			try {
				// MediaPlayer takes an int in milliseconds; the clamp above keeps the value within
				// the duration.
				mediaPlayer.seekTo((int) position);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public long getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public long getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public boolean isRotated() {
		// Quarter turns in either direction count as rotated: -90 or 270 gives true, 180 gives
		// false.
		return Math.abs(videoRotation) == 90 || Math.abs(videoRotation) == 270;
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	@Override
	public void setAutoPlay(boolean auto) {
		PlayerLog.log("AVPlayerHardware", "setAutoPlay auto=" + auto);
		autoPlay = auto;
	}

	@Override
	public void setLooping(boolean looping) {
		PlayerLog.log("AVPlayerHardware", "setLooping looping=" + looping);
		this.looping = looping;
		// With no player the value is only stored, and resetForPlay applies it to the next player.
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(this.looping);
		}
	}

	@Override
	public void setVolume(float volume) {
		PlayerLog.log("AVPlayerHardware", "setVolume volume=" + volume);
		this.volume = volume;
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(this.volume, this.volume);
		}
	}

	@Override
	public void setSpeed(float mSpeed) {
		PlayerLog.log("AVPlayerHardware", "setSpeed speed=" + mSpeed);
		playbackSpeed = mSpeed;
	}

	@Override
	public void requestForceRefresh() {
		PlayerLog.log("AVPlayerHardware", "requestForceRefresh");
	}

	/**
	 * 绑定播放窗口
	 */
	@Override
	public void setSurface(Surface surface) {
		PlayerLog.log("AVPlayerHardware", "bindSurface");
		if (mediaPlayer != null) {
			// When start calls this it has already cleared pendingStart, so start is not
			// re-entered from here.
			mediaPlayer.setSurface(surface);
			surfaceAvailable = true;
			if (pendingStart) {
				start();
			}
		}
	}

	private void initPlayer() {
		// A new MediaPlayer is created on each call, and every listener below writes into this
		// object's shared fields.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				PlayerLog.log("AVPlayerHardware", "onVideoSizeChanged width=" + width + " height=" + height);
				HardwareMediaPlayer.this.width = width;
				HardwareMediaPlayer.this.height = height;
				if (controller != null) {
					controller.refresh();
				}
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// This is the only place prepared becomes true; if the first start left
				// pendingStart set, start runs again here and continues past the prepare step.
				prepared = true;
				PlayerLog.log("AVPlayerHardware", "onPrepared mPrepared = true");
				notifyStateChanged(1);
				if (pendingStart) {
					start();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				PlayerLog.log("AVPlayerHardware", "onError what=" + what + " extra=" + extra);
				if (listener != null) {
					listener.onError();
				}
				// Returning false makes MediaPlayer also invoke the completion listener after an
				// error.
				return false;
			}
		});

		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				PlayerLog.log("AVPlayerHardware", "onInfo what=" + what);
				switch (what) {
					case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						// Clearing the flag on the first rendered frame stops a late setSurface or
						// onPrepared from calling start again.
						pendingStart = false;
						if (listener != null) {
							listener.onVideoFirstFrame();
						}
						break;
				}
				return false;
			}
		});
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				PlayerLog.log("AVPlayerHardware", "onSeekComplete");
				// Always passes false.
				notifySeekComplete(false);
			}

		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (listener != null) {
					listener.onBufferingUpdate(percent);
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				PlayerLog.log("AVPlayerHardware", "onCompletion");
				if (listener != null) {
					listener.onCompletion();
				}
				notifyPlayStateChanged(7);
			}
		});
		mediaPlayer.setScreenOnWhilePlaying(true);
	}

	private void startInner() {
		PlayerLog.log("AVPlayerHardware", "startInner");
		if (mediaPlayer != null) {
			pendingStart = false;//避免循环额start二次

			mediaPlayer.start();
			// Notified right after MediaPlayer.start, because MediaPlayer has no play-state
			// callback.
			notifyPlayStateChanged(5);
		}
	}

	private void releaseInner(boolean surfaceClear) {
		PlayerLog.log("AVPlayerHardware", "releaseInner destroySurface=" + surfaceClear);

		// The timer is stopped first so progress stops being read from a player that is about to
		// be released.
		cancelProgressTimer();

		prepared = false;
		pendingStart = false;

		if (mediaPlayer != null) {
			// Listeners are detached before release so no late callback touches this object or the
			// new player created by resetForPlay.
			mediaPlayer.setOnVideoSizeChangedListener(null);
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.setOnInfoListener(null);
			mediaPlayer.setOnSeekCompleteListener(null);
			mediaPlayer.setOnBufferingUpdateListener(null);
			mediaPlayer.setOnCompletionListener(null);
		}
		// Runs only when asked, so resetForPlay(false) keeps the view's surface for the next
		// player.
		if (surfaceClear && controller != null) {
			controller.releaseSurface();
		}

		if (mediaPlayer != null) {
			// The surface is detached and surfaceAvailable cleared, so the next start fetches and
			// binds a surface again.
			mediaPlayer.setSurface(null);
			surfaceAvailable = false;
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
