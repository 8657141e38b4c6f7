// Stand-in for libmtmvcore's player natives (MTMVPlayer; a Robolectric shadow).
package com.renvozo.mtmvcore.application;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stands in for libmtmvcore's player (a Robolectric shadow). The timeline's duration is the sum of
 * its groups' durations divided by their speeds. prepareAsync posts prepared and info(prepared); a
 * clock on SystemClock runs while started (info player-state 4 started, 5 paused); a seek posts
 * seek-complete; the end loops or posts completion. In save mode, prepareAsync posts save-began,
 * the clock runs to the end, the timeline's clips are written one after another to the save path,
 * then save-ended is posted; a stop in the middle posts save-canceled. This host has no hardware
 * encoder: hardware mode reads false.
 */
@Implements(MTMVPlayer.class)
public class ShadowMTMVPlayer {
    private static final int PREPARED = 1, COMPLETE = 2, SEEK_COMPLETE = 4, INFO = 200, SAVE = 300;
    private static final int INFO_PREPARED = 3, INFO_STATE = 4;
    private static final int SAVE_BEGAN = 1, SAVE_ENDED = 3, SAVE_CANCELED = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::onEnd;
    private Object weakThis;
    private MTMVTimeLine timeLine;
    private int state = MTMVPlayer.MP_STATE_IDLE;
    private boolean saveMode, looping;
    private String savePath;
    private long position, startedAt;

    @Implementation
    protected void native_setup(long application, Object weakThis) {
        this.weakThis = weakThis;
    }

    @Implementation
    protected void _setTimeLine(long application, long timeLine) {
        this.timeLine = MTMVTimeLine.fromHandle(timeLine);
    }

    @Implementation
    protected void _prepareAsync(long application, long timeout) {
        position = 0;
        state = MTMVPlayer.MP_STATE_PREPARED;
        post(PREPARED, 0, 0);
        post(INFO, INFO_PREPARED, 0);
        if (saveMode) post(SAVE, SAVE_BEGAN, 0);
    }

    @Implementation
    protected void _start(long application) {
        if (state == MTMVPlayer.MP_STATE_STARTED || timeLine == null) return;
        if (state == MTMVPlayer.MP_STATE_COMPLETED) position = 0;
        startedAt = SystemClock.uptimeMillis();
        state = MTMVPlayer.MP_STATE_STARTED;
        handler.postDelayed(end, _getDuration(0) - position);
        post(INFO, INFO_STATE, MTMVPlayer.MP_STATE_STARTED);
    }

    @Implementation
    protected void _pause(long application) {
        if (state != MTMVPlayer.MP_STATE_STARTED) return;
        position = _getCurrentPosition(0);
        state = MTMVPlayer.MP_STATE_PAUSED;
        handler.removeCallbacks(end);
        post(INFO, INFO_STATE, MTMVPlayer.MP_STATE_PAUSED);
    }

    /** Returns 0 when it stopped a prepared or running player, else -1 (nothing to stop). */
    @Implementation
    protected int _stop(long application) {
        handler.removeCallbacks(end);
        boolean active = state >= MTMVPlayer.MP_STATE_PREPARED && state <= MTMVPlayer.MP_STATE_PAUSED;
        if (active && saveMode) post(SAVE, SAVE_CANCELED, 0);
        state = active ? MTMVPlayer.MP_STATE_STOPPED : state;
        return active ? 0 : -1;
    }

    @Implementation
    protected void _seekTo(long application, long msec, boolean render) {
        position = Math.max(0, Math.min(msec, _getDuration(0)));
        if (state == MTMVPlayer.MP_STATE_STARTED) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(end);
            handler.postDelayed(end, _getDuration(0) - position);
        }
        post(SEEK_COMPLETE, 0, 0);
    }

    @Implementation
    protected long _getCurrentPosition(long application) {
        if (state != MTMVPlayer.MP_STATE_STARTED) return position;
        return Math.min(position + SystemClock.uptimeMillis() - startedAt, _getDuration(0));
    }

    @Implementation
    protected long _getDuration(long application) {
        return timeLine == null ? 0 : timeLine.getDuration();
    }

    @Implementation
    protected boolean _isPlaying(long application) {
        return state == MTMVPlayer.MP_STATE_STARTED;
    }

    @Implementation
    protected boolean _isPaused(long application) {
        return state == MTMVPlayer.MP_STATE_PAUSED;
    }

    @Implementation
    protected int _getState(long application) {
        return state;
    }

    @Implementation
    protected void _setLooping(long application, boolean looping) {
        this.looping = looping;
    }

    @Implementation
    protected boolean _isLooping(long application) {
        return looping;
    }

    @Implementation
    protected void _setSaveMode(long application, boolean value) {
        saveMode = value;
    }

    @Implementation
    protected boolean _getSaveMode(long application) {
        return saveMode;
    }

    @Implementation
    protected void _setVideSavePath(long application, String name) {
        savePath = name;
    }

    @Implementation
    protected boolean _getHardwareMode(long application) {
        return false;
    }

    @Implementation
    protected void _release(long application) {
        handler.removeCallbacks(end);
        state = MTMVPlayer.MP_STATE_END;
    }

    @Implementation
    protected void _reset(long application) {
        handler.removeCallbacks(end);
        state = MTMVPlayer.MP_STATE_IDLE;
    }

    private void onEnd() {
        position = _getDuration(0);
        if (saveMode) {
            state = MTMVPlayer.MP_STATE_COMPLETED;
            try (OutputStream out = new FileOutputStream(savePath)) {
                for (String clip : timeLine.getVideoPaths()) {
                    Files.copy(Paths.get(clip), out);
                }
            } catch (IOException e) {
                throw new IllegalStateException("save failed: " + savePath, e);
            }
            post(SAVE, SAVE_ENDED, 0);
        } else if (looping) {
            position = 0;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(end, _getDuration(0));
        } else {
            state = MTMVPlayer.MP_STATE_COMPLETED;
            post(COMPLETE, 0, 0);
        }
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(MTMVPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, weakThis), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }
}
