/*
 * Fans player events out to separate listener lists: play state and progress, saving,
 * render-ready, seek-complete, seek start and end, and stop. Listeners are registered singly or in
 * bulk and are called in registration order. Play, render-ready and most save notifications are
 * delivered on the main thread: called there, they loop over the list at once; called elsewhere,
 * they post one Runnable through MainThread2 that runs the same loop later. Save progress, seek
 * and stop notifications call listeners directly on the caller's thread. The lists are plain
 * ArrayLists, and nothing here synchronizes access to them.
 */
package unnamed;

import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

public class PlayerEventDispatcher {
    /**
     * Each event kind has its own list, and duplicates are not filtered, so a listener registered
     * twice is called twice per event.
     */
    private final List<SaveListener> saveListeners = new ArrayList<>();
    private final List<PlayListener> playListeners = new ArrayList<>();
    private final List<RenderReadyListener> viewChangedListeners = new ArrayList<>();
    private final List<StopListener> stopListeners = new ArrayList<>();
    private final List<SeekCompleteListener> seekCompleteListeners = new ArrayList<>();
    final List<PlayerSeekListener> seekListeners = new ArrayList<>();

    /**
     * Null or empty input is only logged. Entries are appended as given, so a null element inside
     * the list is stored and throws a NullPointerException when the next save event reaches it.
     */
    public void addOnSaveListeners(List<SaveListener> listeners) {
        if (listeners == null || listeners.isEmpty()) {
            PlayerLog2.info("PlayerEventDispatcher", "addOnSaveListeners is null");
            return;
        }
        saveListeners.addAll(listeners);
    }

    public void addOnPlayListeners(List<PlayListener> listeners) {
        if (listeners == null || listeners.isEmpty()) {
            PlayerLog2.info("PlayerEventDispatcher", "addOnPlayListeners is null");
            return;
        }
        playListeners.addAll(listeners);
    }

    /**
     * Only the play list can take a single listener; a null one is logged and dropped.
     */
    public void addOnPlayListener(PlayListener listener) {
        if (listener == null) {
            PlayerLog2.info("PlayerEventDispatcher", "addOnPlayerPlayListener is null");
            return;
        }
        playListeners.add(listener);
    }

    public void addOnPlayerViewChangedListeners(List<RenderReadyListener> listeners) {
        if (listeners == null || listeners.isEmpty()) {
            PlayerLog2.info("PlayerEventDispatcher", "addOnPlayerViewChangedListeners is null");
            return;
        }
        viewChangedListeners.addAll(listeners);
    }

    /**
     * Unlike the save, play and render-ready adders, this one lets an empty list pass the check,
     * and adding it changes nothing. The seek adder below behaves the same way.
     */
    public void addOnSeekCompleteListeners(List<SeekCompleteListener> listeners) {
        if (listeners == null) {
            PlayerLog2.info("PlayerEventDispatcher", "addOnSeekCompleteListeners is null");
            return;
        }
        seekCompleteListeners.addAll(listeners);
    }

    public void addOnSeekListeners(List<PlayerSeekListener> listeners) {
        if (listeners == null) {
            PlayerLog2.info("PlayerEventDispatcher", "addOnSeekCompleteListeners is null");
            return;
        }
        seekListeners.addAll(listeners);
    }

    /**
     * Delivery rule shared with the other main-thread notifications: on the main thread the loop
     * finishes before this method returns. From another thread the Runnable runs later and reads
     * the list as it is then, so listeners added in between are called, and after a clearListeners
     * in between nobody is.
     */
    public void notifyPlayPrepared() {
        PlayerLog2.info("PlayerEventDispatcher", "notifyPlayPrepared");
        if (MainThread2.isMainThread()) {
            if (playListeners.isEmpty()) {
                PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                return;
            }
            // A listener that adds a play listener from inside this callback changes the ArrayList
            // mid-iteration, and the for-each then throws ConcurrentModificationException.
            for (PlayListener listener : playListeners) {
                listener.onPlayPrepared();
            }
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (playListeners.isEmpty()) {
                        PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                        return;
                    }
                    for (PlayListener listener : playListeners) {
                        listener.onPlayPrepared();
                    }
                }
            });
        }
    }

    /**
     * Here the log line sits inside each branch, so when called off the main thread it is written
     * only once the posted task runs.
     */
    public void notifyPlayStart() {
        if (MainThread2.isMainThread()) {
            PlayerLog2.info("PlayerEventDispatcher", "notifyPlayStart");
            if (playListeners.isEmpty()) {
                PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                return;
            }
            for (PlayListener listener : playListeners) {
                listener.onPlayStart();
            }
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PlayerLog2.info("PlayerEventDispatcher", "notifyPlayStart");
                    if (playListeners.isEmpty()) {
                        PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                        return;
                    }
                    for (PlayListener listener : playListeners) {
                        listener.onPlayStart();
                    }
                }
            });
        }
    }

    /**
     * The posted branch logs "notifyPlayPause post run", which shows in the log whether a pause
     * was delivered directly or deferred.
     */
    public void notifyPlayPause() {
        if (MainThread2.isMainThread()) {
            PlayerLog2.info("PlayerEventDispatcher", "notifyPlayPause");
            if (playListeners.isEmpty()) {
                PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                return;
            }
            for (PlayListener listener : playListeners) {
                listener.onPlayPause();
            }
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PlayerLog2.info("PlayerEventDispatcher", "notifyPlayPause post run");
                    if (playListeners.isEmpty()) {
                        PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                        return;
                    }
                    for (PlayListener listener : playListeners) {
                        listener.onPlayPause();
                    }
                }
            });
        }
    }

    /**
     * Logs before choosing a branch, so the entry line appears even when delivery is deferred.
     */
    public void notifyPlayEnd() {
        PlayerLog2.info("PlayerEventDispatcher", "notifyPlayEnd");
        if (MainThread2.isMainThread()) {
            if (playListeners.isEmpty()) {
                PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                return;
            }
            for (PlayListener listener : playListeners) {
                listener.onPlayEnd();
            }
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (playListeners.isEmpty()) {
                        PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                        return;
                    }
                    for (PlayListener listener : playListeners) {
                        listener.onPlayEnd();
                    }
                }
            });
        }
    }

    /**
     * Save start, complete and failed follow the play-event pattern but read the save list, which
     * only addOnSaveListeners fills.
     */
    public void notifyPlayerSaveStart() {
        PlayerLog2.info("PlayerEventDispatcher", "notifyPlayerSaveStart");
        if (MainThread2.isMainThread()) {
            if (saveListeners.isEmpty()) {
                PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                return;
            }
            for (SaveListener listener : saveListeners) {
                listener.onSaveStart();
            }
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (saveListeners.isEmpty()) {
                        PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                        return;
                    }
                    for (SaveListener listener : saveListeners) {
                        listener.onSaveStart();
                    }
                }
            });
        }
    }

    public void notifyPlayerSaveComplete() {
        PlayerLog2.info("PlayerEventDispatcher", "notifyPlayerSaveComplete");
        if (MainThread2.isMainThread()) {
            if (saveListeners.isEmpty()) {
                PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                return;
            }
            for (SaveListener listener : saveListeners) {
                listener.onSaveComplete();
            }
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (saveListeners.isEmpty()) {
                        PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                        return;
                    }
                    for (SaveListener listener : saveListeners) {
                        listener.onSaveComplete();
                    }
                }
            });
        }

    }

    /**
     * errorCode is final so the anonymous Runnable can capture it; every save listener gets the
     * same value unchanged.
     */
    public void notifyPlayerSaveFailed(final int errorCode) {
        PlayerLog2.info("PlayerEventDispatcher", "notifyPlayerSaveFailed");
        if (MainThread2.isMainThread()) {
            if (saveListeners.isEmpty()) {
                PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                return;
            }
            for (SaveListener listener : saveListeners) {
                listener.onSaveFailed(errorCode);
            }
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (saveListeners.isEmpty()) {
                        PlayerLog2.info("PlayerEventDispatcher", "notifyPlayerSaveFailed listeners is empty");
                        return;
                    }
                    for (SaveListener listener : saveListeners) {
                        listener.onSaveFailed(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Unlike most notify methods, nothing is logged here. position and duration are captured per
     * call, so each posted task carries its own tick's numbers. Main-thread posts run in order, so
     * ticks at 1000 and then 1040 reach listeners as 1000 then 1040.
     */
    public void notifyPlayProgress(final long position, final long duration) {
        if (MainThread2.isMainThread()) {
            if (playListeners.isEmpty()) {
                return;
            }
            for (PlayListener listener : playListeners) {
                listener.onPlayProgress(position, duration);
            }
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (playListeners.isEmpty()) {
                        return;
                    }
                    for (PlayListener listener : playListeners) {
                        listener.onPlayProgress(position, duration);
                    }
                }
            });
        }
    }

    /**
     * Runs entirely on the calling thread with no hop to the main thread, matching the
     * WorkerThread mark on SaveListener.onSaveProgress. Save listeners must therefore cope with
     * progress arriving off the main thread and post any view updates themselves.
     */
    @WorkerThread
    public void notifyPlayerSaveProgress(long position, long duration) {
        if (saveListeners.isEmpty()) {
            return;
        }
        for (SaveListener listener : saveListeners) {
            listener.onSaveProgress(position, duration);
        }
    }

    /**
     * Uses the render-ready list filled by addOnPlayerViewChangedListeners, under the same
     * main-thread rule as the play events.
     */
    public void notifyPlayerViewRenderReady() {
        PlayerLog2.info("PlayerEventDispatcher", "notifyPlayerViewRenderReady");
        if (MainThread2.isMainThread()) {
            if (viewChangedListeners.isEmpty()) {
                PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                return;
            }
            for (RenderReadyListener listener : viewChangedListeners) {
                listener.onRenderReady();
            }
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PlayerLog2.info("PlayerEventDispatcher", "notifyPlayerViewRenderReady post run");
                    if (viewChangedListeners.isEmpty()) {
                        PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
                        return;
                    }
                    for (RenderReadyListener listener : viewChangedListeners) {
                        listener.onRenderReady();
                    }
                }
            });
        }
    }

    /**
     * The seek and stop methods below call their listeners synchronously on whatever thread
     * invokes them. The seek ones have no empty check, because a for-each over an empty list
     * simply does nothing.
     */
    void notifySeekComplete() {
        for (SeekCompleteListener listener : seekCompleteListeners) {
            listener.onSeekComplete();
        }
    }

    public void notifySeekStart() {
        for (PlayerSeekListener listener : seekListeners) {
            listener.onSeekStart();
        }
    }

    public void notifySeekEnd() {
        for (PlayerSeekListener listener : seekListeners) {
            listener.onSeekEnd();
        }
    }

    void notifyStopBegin() {
        PlayerLog2.info("PlayerEventDispatcher", "notifyPlayerEventStopBegin");
        if (stopListeners.isEmpty()) {
            PlayerLog2.info("PlayerEventDispatcher", "listeners is empty");
            return;
        }
        for (StopListener listener : stopListeners) {
            listener.onStop();
        }
    }

    /**
     * Empties the save, play, render-ready, stop and seek-complete lists at once. Any notification
     * Runnable posted but not yet run then finds its list empty and returns without calling
     * anyone.
     */
    public void clearListeners() {
        saveListeners.clear();
        playListeners.clear();
        viewChangedListeners.clear();
        stopListeners.clear();
        seekCompleteListeners.clear();
    }

}
