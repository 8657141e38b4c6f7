// Stand-in for the mtmvcore GL host (gdx-like backend): what the renderer (GlRenderer) asks of its
// Android application.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public interface GlApp extends GLApplication {
    Context getContext();

    WindowManager getWindowManager();

    void log(String tag, String message);

    void error(String tag, String message, Throwable t);

    Window getApplicationWindow();

    Handler getHandler();

    void useImmersiveMode(boolean use);

    GLApplicationAdapter getApplicationListener();

    ComponentList<Component> getComponents();

    ComponentList<Runnable> getRunnables();

    ComponentList<Runnable> getExecutedRunnables();
}
