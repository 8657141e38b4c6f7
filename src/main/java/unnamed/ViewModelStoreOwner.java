/*
 * Interface for objects that supply a non-null ViewModelStore.
 */
package unnamed;

import android.arch.lifecycle.ViewModelStore;
import android.support.annotation.NonNull;

public interface ViewModelStoreOwner {
    @NonNull
    ViewModelStore getViewModelStore();
}
