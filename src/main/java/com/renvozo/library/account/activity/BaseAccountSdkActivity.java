/*
 * Base activity that can show toasts from any thread and offers a shared, synchronized guard
 * against repeated clicks.
 */
package com.renvozo.library.account.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class BaseAccountSdkActivity extends FragmentActivity {

    public void showToast(String text) {
        showToastSafely(text, Toast.LENGTH_SHORT);
    }

    public void showToastRes(int resId) {
        showToastResWithDuration(resId, Toast.LENGTH_SHORT);
    }

    public void showToastResWithDuration(int resId, int duration) {
        showToastSafely(getResources().getString(resId), duration);
    }

    public void showToastSafely(final String text, final int duration) {
        // Shown directly on the main thread and posted to it from other threads.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(getApplicationContext(), text, duration).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplication(), text, duration).show();
                }
            });
        }
    }

    /**
     * Holds the end of the current blocking window, not the time of the last click. It is shared
     * by all subclasses.
     */
    private static long lastActionTime = 0L;

    public static synchronized boolean isDoubleClick() {
        return isWithinInterval(300);
    }

    /**
     * Returns true while inside the window. Otherwise it starts a new window and returns false.
     * With interval 300: at time 1000 the window is set to 1300 and it returns false; at 1200 it
     * returns true; at 1400 the window becomes 1700.
     */
    public static synchronized boolean isWithinInterval(long minInterval) {
        final long candidateTime = nextAllowedTime(minInterval, lastActionTime);
        if (candidateTime == lastActionTime) {
            return true;
        }

        lastActionTime = candidateTime;
        return false;
    }

    public static synchronized long nextAllowedTime(long nextInterval, long lastActionTime) {
        // Once the clock has reached the stored deadline, a new deadline of now plus the interval
        // is returned. Before that, the old deadline comes back unchanged, which the caller reads
        // as a repeat.
        if (SystemClock.elapsedRealtime() >= lastActionTime) {
            return SystemClock.elapsedRealtime() + nextInterval;
        }

        return lastActionTime;
    }
}
