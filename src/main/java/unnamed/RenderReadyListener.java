package unnamed;

/**
 * Told when the player view has rendered a prepared timeline.
 */
public interface RenderReadyListener {
    void onRenderReady();
}
