package unnamed;

import android.arch.lifecycle.HolderFragment;
import android.arch.lifecycle.ViewModelStore;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Helper for accessing {@link ViewModelStore} from an Activity or a parent Fragment.
 *
 */
public class ViewModelStores {

    /**
     * Returns the {@link ViewModelStore} of the given activity.
     *
     * @param activity an activity whose {@code ViewModelStore} is requested
     * @return a {@code ViewModelStore}
     */
    @MainThread
    @NonNull
    public static ViewModelStore getViewModelStore2(@NonNull FragmentActivity activity) {
        // Owners supply their own store; other activities fall back to a store held by
        // HolderFragment.
        if (activity instanceof ViewModelStoreOwner) {
            return ((ViewModelStoreOwner) activity).getViewModelStore();
        }
        return HolderFragment.holderFragmentFor(activity).getViewModelStore();
    }

    /**
     * Returns the {@link ViewModelStore} of the given fragment.
     *
     * @param fragment a fragment whose {@code ViewModelStore} is requested
     * @return a {@code ViewModelStore}
     */
    @MainThread
    @NonNull
    public static ViewModelStore getViewModelStore3(@NonNull Fragment fragment) {
        // Same fallback as for activities, applied per fragment.
        if (fragment instanceof ViewModelStoreOwner) {
            return ((ViewModelStoreOwner) fragment).getViewModelStore();
        }
        return HolderFragment.holderFragmentFor(fragment).getViewModelStore();
    }
}
