/*
 * Wraps one host object, which must be an Activity, a framework Fragment or a support Fragment.
 * From whichever kind it holds, it answers view lookups and returns the host Activity or a
 * Context. The type is checked once in the constructor, so every later method branches with
 * instanceof on the same stored object.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

public class CameraContainer {
    /**
     * Set once by the constructor to an accepted host; the constructor either replaces the null
     * default or throws.
     */
    private Object container = null;

    public CameraContainer(Object view) {
        // A null argument fails all three instanceof tests, so it also ends in the
        // IllegalArgumentException.
        if (view instanceof Activity || view instanceof Fragment || view instanceof android.support.v4.app.Fragment) {
            this.container = view;
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }

    /**
     * An Activity searches its own window, while a fragment searches its root view. When the
     * fragment's getView() is still null, the method returns null instead of throwing.
     */
    public View findViewById2(int resId) {
        if (this.container instanceof Activity) {
            return ((Activity) container).findViewById(resId);
        } else {
            View containerView = null;
            if (container instanceof Fragment) {
                containerView = ((Fragment) container).getView();
            } else if (container instanceof android.support.v4.app.Fragment) {
                containerView = ((android.support.v4.app.Fragment) container).getView();
            }
            if (containerView != null) {
                return containerView.findViewById(resId);
            }
        }

        return null;
    }

    boolean isActivityContainer() {
        return container instanceof Activity;
    }

    /**
     * A fragment's getActivity() can be null while the fragment is not attached, which is why the
     * result is marked nullable.
     */
    @Nullable
    public Activity getActivity2() {
        if (container instanceof Activity) {
            return (Activity) container;
        } else if (container instanceof Fragment) {
            return ((Fragment) container).getActivity();
        } else if (container instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) container).getActivity();
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }

    /**
     * A framework Fragment supplies its Activity as the Context, and a support Fragment supplies
     * its getContext(). Either can be null while the fragment is detached.
     */
    @Nullable
    public Context getContext2() {
        if (container instanceof Activity) {
            return (Activity) container;
        } else if (container instanceof Fragment) {
            return ((Fragment) container).getActivity();
        } else if (container instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) container).getContext();
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }
}
