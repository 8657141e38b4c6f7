/*
 * Attach, detach and update callbacks, each receiving a subject of type T.
 */
package unnamed;

public interface LifecycleListener<T> {
    public void onAttach(T t);

    public void onDetach(T t);

    public void onUpdate(T t);
}
