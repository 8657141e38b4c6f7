package unnamed;

import android.app.Activity;

/**
 * Follows an editor host activity: onUpdate on resume, onDetach on pause, onAttach on destroy, and
 * its window focus changes.
 */
public interface LifecycleHandler extends LifecycleListener<Activity> {
    /**
     * hasFocus is true when the window gains focus and false when it loses it.
     */
    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
