package unnamed;

/**
 * Base class whose subclasses can override onCleared to release state.
 */
public abstract class ClearableBase {

    /**
     * Called when this object is cleared; does nothing by default.
     */
    public void onCleared() {

    }
}
