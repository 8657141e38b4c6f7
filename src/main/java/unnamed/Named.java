package unnamed;

import android.support.annotation.NonNull;

/**
 * When a class needs a <b>special name</b> to be identified,
 * implement this interface.
 */
public interface Named {
    /**
     * Must not return null.
     */
    @NonNull
    String getName();
}
