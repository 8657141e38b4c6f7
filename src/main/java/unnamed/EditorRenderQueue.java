package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.renvozo.mtmvcore.backend.android.AndroidApplicationConfiguration;

/**
 * Hosts the editor's GL application for an activity: makes the render view and runs the tasks
 * posted to it on the render thread, after each frame.
 */
public class EditorRenderQueue<T extends Activity> implements GlApp {
    private final ComponentList<Component> components = new ComponentList<>();
    private final ComponentList<Runnable> runnables = new ComponentList<>();
    private final ComponentList<Runnable> executedRunnables = new ComponentList<>();
    private Context context;
    private GLApplicationAdapter listener;

    public void bindActivity(T activity) {
        context = activity;
    }

    public View createRenderView(GLApplicationAdapter application, AndroidApplicationConfiguration config) {
        listener = application;
        GLGlobals.app = this;
        GlRenderer renderer = new GlRenderer(this, config, config.resolutionStrategy);
        GLGlobals.graphics = renderer;
        return renderer.getView();
    }

    public void post(Runnable runnable) {
        postRunnable(runnable);
    }

    @Override
    public void postRunnable(Runnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void log(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public GLApplicationAdapter getApplicationListener() {
        return listener;
    }

    @Override
    public ComponentList<Component> getComponents() {
        return components;
    }

    @Override
    public ComponentList<Runnable> getRunnables() {
        return runnables;
    }

    @Override
    public ComponentList<Runnable> getExecutedRunnables() {
        return executedRunnables;
    }
}
