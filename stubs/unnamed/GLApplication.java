// Stand-in for the mtmvcore GL host (gdx-like backend): the application that runs posted tasks on
// its render thread.
package unnamed;

public interface GLApplication {
    void postRunnable(Runnable runnable);
}
