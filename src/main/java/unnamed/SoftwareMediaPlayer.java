/*
 * Implements the same AvPlayer contract on MTMediaPlayer, with the same surface, prepare and
 * pendingStart steps in start and the same parked-seek handling. initPlayer sets decoder and
 * buffer options on each new engine before attaching listeners. Play state is reported by the
 * engine through its own state listener, so start and pause issue no state notifications
 * themselves. prepare puts back the stored source when a freshly created engine has none.
 * releaseInner drops the engine reference at once and releases the old engine on a separate
 * thread.
 */
package unnamed;

import android.view.Surface;

import com.renvozo.mtplayer.MTMediaPlayer;

class SoftwareMediaPlayer extends AvPlayer {

	private MTMediaPlayer player;

	private long pendingSeekMs = -1;

	/**
	 * exactSeek and audioDisabled are kept in the fields of the same names; initPlayer reads them
	 * back as "exact-seek" and "an".
	 */
	SoftwareMediaPlayer(boolean exactSeek, boolean audioDisabled) {
		this.audioDisabled = audioDisabled;
		this.exactSeek = exactSeek;
		// Must run after the two fields are set, because initPlayer passes them to the engine as
		// options.
		initPlayer();
	}

	@Override
	public void setDataSource(final String mediaPath) {
		PlayerLog.log("AVPlayerSoftware", "setMediaPath mediaPath=" + mediaPath);
		this.sourcePath = mediaPath;
		try {
			if (player != null) {
				// Failures are only printed; sourcePath stays stored, so prepare can apply it
				// again to an engine that reports no source.
				player.setDataSource(this.sourcePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void prepare() {
		if (player == null) {
			return;
		}
		PlayerLog.log("AVPlayerSoftware", "prepareAsync");
		try {
			// A freshly created player after resetForPlay has no source yet, so the stored path is
			// applied again before preparing.
			if (player.getDataSource() == null) {
				setDataSource(sourcePath);
			}
			player.prepareAsync();
			notifyStateChanged(0);
		} catch (IllegalStateException e) {
			notifyStateChanged(-1);
		}
	}

	@Override
	public void start() {
		// The state is read only for the log line below.
		final int state = currentState();
		PlayerLog.log("AVPlayerSoftware", "start mPrepared=" + prepared + " mSurfaceAvailable=" + surfaceAvailable + " mState=" + state);
		if (player == null) {
			return;
		}
		if (controller != null && !surfaceAvailable) {
			final Surface surface = controller.getSurface();
			if (surface == null || !surface.isValid()) {
				pendingStart = true;
				return;
			}
			// Cleared so that setSurface does not start a second time.
			pendingStart = false;
			setSurface(surface);
		}
		// prepared turns true only in onPrepared, so the first start only issues prepare and
		// leaves the start pending for that callback.
		if (!prepared) {
			prepare();
			pendingStart = true;
			return;
		}

		// Keeps a repeated start, e.g. from setSurface after onPrepared, from calling the engine's
		// start twice.
		if (isPlaying()) {
			return;
		}
		if (pendingSeekMs > -1) {
			seekTo(pendingSeekMs);//必须在prepare之后
			// Reset so the parked seek is applied only once.
			pendingSeekMs = -1;
		}

		startInner();
	}

	@Override
	public void pause() {

		PlayerLog.log("AVPlayerSoftware", "pause");
		if (player == null) {
			return;
		}
		// Called whether or not playback is running; the resulting state arrives through
		// onPlayStateChange, not from here.
		player.pause();
	}

	@Override
	public void release() {
		PlayerLog.log("AVPlayerSoftware", "release");
		super.release();
		releaseInner(true);
	}

	@Override
	public void resetForPlay(boolean destroySurface) {
		PlayerLog.log("AVPlayerSoftware", "resetForPlay");
		// Unlike the source, which prepare applies again, the stored flags are pushed into the new
		// engine by the setters below.
		releaseInner(destroySurface);

		initPlayer();
		setProgressEnabled(progressEnabled);

		//恢复上一次状态
		setAutoPlay(autoPlay);
		setLooping(looping);
		setSpeed(playbackSpeed);
	}

	@Override
	public void seekTo(long position) {
		PlayerLog.log("AVPlayerSoftware", "seekTo position=" + position);
		if (position < 0) {
			position = 0;
		}
		final long duration = getDuration();
		// A duration of 0 means no engine or not prepared yet, so the position waits for start.
		// With a duration of 60000, a request for 90000 is clamped to 60000.
		if (duration == 0) {
			pendingSeekMs = position;
			return;
		}
		if (position > duration) {
			position = duration;
		}

		if (player != null) {
			try {
				player.seekTo((int) position);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setSpeed(float mSpeed) {
		PlayerLog.log("AVPlayerSoftware", "setSpeed speed=" + mSpeed);
		playbackSpeed = mSpeed;
		if (player != null) {
			// Applied now if an engine exists; resetForPlay calls this again for a new engine.
			player.setPlaybackRate(playbackSpeed);
		}
	}

	@Override
	public void setVolume(float volume) {
		PlayerLog.log("AVPlayerSoftware", "setVolume volume=" + volume);
		this.volume = volume;
		if (player != null) {
			player.setAudioVolume(this.volume);
		}
	}

	@Override
	public long getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	@Override
	public long getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	@Override
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	public void setAutoPlay(boolean auto) {
		PlayerLog.log("AVPlayerSoftware", "setAutoPlay auto=" + auto);
		autoPlay = auto;
		if (player != null) {
			player.setAutoPlay(autoPlay);
		}
	}

	@Override
	public void setLooping(boolean looping) {
		PlayerLog.log("AVPlayerSoftware", "setLooping looping=" + looping);
		this.looping = looping;
		if (player != null) {
			player.setLooping(this.looping);
		}
	}

	@Override
	public void requestForceRefresh() {
		PlayerLog.log("AVPlayerSoftware", "requestForceRefresh");
		// Only asked after onPrepared; any exception from the engine is printed and dropped.
		if (player != null && prepared) {
			try {
				player.requestForceRefresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setSurface(Surface surface) {
		PlayerLog.log("AVPlayerSoftware", "bindSurface");
		if (player != null) {
			player.setSurface(surface);
			surfaceAvailable = true;
			if (pendingStart) {
				start();
			}
		}
	}

	@Override
	public boolean isRotated() {
		return Math.abs(videoRotation) == 90 || Math.abs(videoRotation) == 270;
	}

	private void initPlayer() {
		PlayerLog.log("AVPlayerSoftware", "initPlayer");
		player = new MTMediaPlayer();
		// Options are set before any listener or source is attached. The two decoder switches
		// follow CodecSupport, all three high-water marks are 0, and the buffer cap is 8 * 1024 *
		// 1024 = 8388608 bytes.
		player.setOption(4, "mediacodec-avc", CodecSupport.isSupported(1) ? 1L : 0L);
		player.setOption(4, "mediacodec-hevc", CodecSupport.isSupported(2) ? 1L : 0L);
		player.setOption(4, "first-high-water-mark-ms", 0L);
		player.setOption(4, "next-high-water-mark-ms", 0L);
		player.setOption(4, "last-high-water-mark-ms", 0L);
		player.setOption(4, "max-buffer-size", 8L * 1024 * 1024);
		player.setOption(4, "audio-buffer-indicator", 0L);
		player.setOption(4, "lent-hevc", 1L);
		// Both values come from the constructor fields, which are kept for the next engine after
		// resetForPlay.
		player.setOption(4, "exact-seek", exactSeek ? 1L : 0L);
		player.setOption(4, "an", audioDisabled ? 1L : 0L);
		player.setOption(4, "non-auto-play-mode", 1L);
		player.setOnVideoSizeChangedListener(new MediaPlayerEngine.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayerEngine mp, int width, int height) {
				PlayerLog.log("AVPlayerSoftware", "onVideoSizeChanged width=" + width + " height=" + height);
				SoftwareMediaPlayer.this.width = width;
				SoftwareMediaPlayer.this.height = height;
				if (controller != null) {
					controller.refresh();
				}
			}
		});
		player.setOnPreparedListener(new MediaPlayerEngine.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayerEngine mp) {
				prepared = true;
				PlayerLog.log("AVPlayerSoftware", "onPrepared mPrepared = true");
				notifyStateChanged(1);
				if (pendingStart) {
					start();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayerEngine.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayerEngine mp, int what, int extra) {
				PlayerLog.log("AVPlayerSoftware", "onError what=" + what + " extra=" + extra);
				if (listener != null) {
					listener.onError();
				}
				return false;
			}
		});

		player.setOnInfoListener(new MediaPlayerEngine.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayerEngine mp, int what, int extra) {
				PlayerLog.log("AVPlayerSoftware", "onInfo what=" + what);
				switch (what) {
					case 4:
						// extra carries the video rotation in degrees
						videoRotation = extra;
						// A rotation of 0 triggers no refresh; any other value makes the
						// controller redraw with isRotated in effect.
						if (videoRotation != 0 && controller != null) {
							controller.refresh();
						}
						break;
					case 2:
						// The first video frame clears the pending flag so a late setSurface or
						// onPrepared does not start again.
						pendingStart = false;
						if (listener != null) {
							listener.onVideoFirstFrame();
						}
						break;
					case 3:
						if (listener != null) {
							listener.onAudioFirstFrame();
						}
						break;
				}
				return false;
			}
		});
		player.setOnSeekCompleteListener(new MediaPlayerEngine.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayerEngine mp, boolean percise) {
				PlayerLog.log("AVPlayerSoftware", "onSeekComplete isExactSeek=" + percise);
				// The engine's exactness flag is forwarded unchanged.
				notifySeekComplete(percise);
			}

		});
		player.setOnPlayStateChangeListener(new MediaPlayerEngine.OnPlayStateChangeListener() {
			@Override
			public void onPlayStateChange(int playState, boolean seeking) {
				PlayerLog.log("AVPlayerSoftware", "onPlayStateChange playState=" + playState + " sync=" + seeking);
				// The engine's own state codes are forwarded unchanged, which is why startInner
				// and pause notify nothing themselves.
				notifyPlayStateChanged(playState);
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayerEngine.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayerEngine mp, int percent) {
				if (listener != null) {
					listener.onBufferingUpdate(percent);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayerEngine.OnCompletionListener() {
			@Override
			public boolean onCompletion(MediaPlayerEngine mp) {
				PlayerLog.log("AVPlayerSoftware", "onCompletion");
				if (listener != null) {
					listener.onCompletion();
				}
				// Notified after the listener, on the same path as the platform player.
				notifyPlayStateChanged(7);
				return false;
			}
		});
		player.setScreenOnWhilePlaying(true);
	}

	private int currentState() {
		if (player == null) {
			// -1 when there is no engine, e.g. between releaseInner and initPlayer.
			return -1;
		}
		return player.getPlayState();
	}

	private void startInner() {
		PlayerLog.log("AVPlayerSoftware", "startInner");
		if (player != null) {
			pendingStart = false;//避免循环额start二次

			// No state notification here; onPlayStateChange reports the change.
			player.start();
		}
	}

	private void releaseInner(boolean surfaceClear) {
		PlayerLog.log("AVPlayerSoftware", "releaseInner destroySurface=" + surfaceClear);

		cancelProgressTimer();

		prepared = false;
		pendingStart = false;

		if (player != null) {
			// The source is cleared first, so prepare on a later engine sees getDataSource as null
			// only because it is new.
			player.setDataSource(null);
			player.setOnVideoSizeChangedListener(null);
			player.setOnPreparedListener(null);
			player.setOnErrorListener(null);
			player.setOnInfoListener(null);
			player.setOnSeekCompleteListener(null);
			player.setOnPlayStateChangeListener(null);
			player.setOnBufferingUpdateListener(null);
			player.setOnCompletionListener(null);
		}
		if (surfaceClear && controller != null) {
			controller.releaseSurface();
		}

		if (player != null) {
			player.setSurface(null);
			surfaceAvailable = false;
		}
		// The field is nulled before release starts, so calls on this object from then on find no
		// engine and return. The old engine is released on a new thread, which keeps that call off
		// the caller's thread.
		final MTMediaPlayer oldPlayer = player;
		player = null;
		if (oldPlayer != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (oldPlayer != null) {
						oldPlayer.release();
						PlayerLog.log("AVPlayerSoftware", "thread release");
					}
				}
			}).start();
		}
	}
}
