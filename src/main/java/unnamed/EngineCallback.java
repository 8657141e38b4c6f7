/*
 * Callback interface an engine uses to report render events, resets and state changes.
 */
package unnamed;

import com.renvozo.flycamera.engine.State;

public interface EngineCallback {

    void onRenderEvent(EglContextHolder holder);
    
    void onReset();
    
    void onStateChanged(State state);
}
