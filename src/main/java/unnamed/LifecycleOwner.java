package unnamed;

import android.arch.lifecycle.Lifecycle;
import android.support.annotation.NonNull;

/**
 * A class that has an Android lifecycle.
 *
 * @see Lifecycle
 */
public interface LifecycleOwner {
    /**
     * Returns the Lifecycle of the provider.
     *
     * @return The lifecycle of the provider.
     */
    @NonNull
    Lifecycle getLifecycle();
}
