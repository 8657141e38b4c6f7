// Stand-in for libmtplayer, the native side of MTMediaPlayer (a Robolectric shadow).
package com.renvozo.mtplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for libmtplayer, the native side of MTMediaPlayer (a Robolectric shadow). Opening a
 * file reads its duration and video size from the file (Mp4Info) and posts the video size and
 * opened events; a clock on SystemClock runs while playing at the playback rate; the end loops or
 * posts completion; autoplay starts on open; a seek posts seek-complete.
 */
@Implements(MTMediaPlayer.class)
public class ShadowMTMediaPlayer {
    private static final int OPENED = 1, COMPLETE = 2, SEEK_COMPLETE = 4, PLAY_STATE = 5, VIDEO_SIZE = 6, ERROR = 100;
    private static final int LOOP = 1, AUTOPLAY = 2, RATE = 3;

    @RealObject
    private MTMediaPlayer real;
    private Object weakThis;
    private final Map<Integer, Long> config = new HashMap<>();
    private final Map<Integer, Float> floatConfig = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::onEnd;
    private int state = MTMediaPlayer.PS_READY;
    private long duration;
    private long basePosition;
    private long startedAt;

    @Implementation
    protected void native_setup(Object weakThis) {
        this.weakThis = weakThis;
        ReflectionHelpers.setField(real, "mNativeMediaPlayer", 1L);
    }

    @Implementation
    protected void _open(String path) {
        Mp4Info info = Mp4Info.read(path);
        if (info == null) {
            post(ERROR, MTMediaPlayer.MEDIA_ERROR_OPEN_FAILED, 0);
            return;
        }
        duration = info.durationMs;
        basePosition = 0;
        state = MTMediaPlayer.PS_PAUSED;
        post(VIDEO_SIZE, info.width, info.height);
        post(OPENED, 0, 0);
        if (_getConfig(AUTOPLAY, 0) == 1) {
            _play();
        }
    }

    @Implementation
    protected void _play() {
        if (state == MTMediaPlayer.PS_PLAY || duration == 0) {
            return;
        }
        if (basePosition >= duration) {
            basePosition = 0;
        }
        setState(MTMediaPlayer.PS_PLAY);
        startClock();
    }

    @Implementation
    protected void _pause() {
        if (state == MTMediaPlayer.PS_PLAY) {
            basePosition = getCurrentPosition();
            handler.removeCallbacks(end);
            setState(MTMediaPlayer.PS_PAUSED);
        }
    }

    @Implementation
    protected void seekTo(long msec) {
        basePosition = Math.max(0, Math.min(msec, duration));
        if (state == MTMediaPlayer.PS_PLAY) {
            startClock();
        }
        post(SEEK_COMPLETE, 1, 0);
    }

    @Implementation
    protected long getCurrentPosition() {
        if (state != MTMediaPlayer.PS_PLAY) {
            return basePosition;
        }
        return Math.min(duration, basePosition + (long) ((SystemClock.uptimeMillis() - startedAt) * rate()));
    }

    @Implementation
    protected long getDuration() {
        return duration;
    }

    @Implementation
    protected int getPlayState() {
        return state;
    }

    @Implementation
    protected void _closing() {
        _close();
    }

    @Implementation
    protected void _close() {
        handler.removeCallbacks(end);
        state = MTMediaPlayer.PS_READY;
        duration = 0;
        basePosition = 0;
    }

    @Implementation
    protected void _release() {
        _close();
        ReflectionHelpers.setField(real, "mNativeMediaPlayer", 0L);
    }

    @Implementation
    protected void _setConfig(int id, long value) {
        config.put(id, value);
    }

    @Implementation
    protected long _getConfig(int id, long defaultValue) {
        Long value = config.get(id);
        return value != null ? value : defaultValue;
    }

    @Implementation
    protected void _setConfigFloat(int id, float value) {
        boolean rebase = id == RATE && state == MTMediaPlayer.PS_PLAY;
        if (rebase) {
            basePosition = getCurrentPosition();
        }
        floatConfig.put(id, value);
        if (rebase) {
            startClock();
        }
    }

    @Implementation
    protected float _getConfigFloat(int id, float defaultValue) {
        Float value = floatConfig.get(id);
        return value != null ? value : defaultValue;
    }

    private float rate() {
        return _getConfigFloat(RATE, 1f);
    }

    private void startClock() {
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(end);
        handler.postDelayed(end, (long) Math.ceil((duration - basePosition) / rate()));
    }

    private void onEnd() {
        if (_getConfig(LOOP, 0) == 1) {
            basePosition = 0;
            startClock();
            return;
        }
        basePosition = duration;
        setState(MTMediaPlayer.PS_PAUSED);
        post(COMPLETE, 0, 0);
    }

    private void setState(int newState) {
        state = newState;
        post(PLAY_STATE, newState, 0);
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(MTMediaPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, weakThis), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }
}
