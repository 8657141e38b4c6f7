/*
 * bindActivity must come first, because getContext, getWindowManager and getApplicationWindow all
 * read the activity it stores. createRenderView keeps the adapter, builds a GlRenderer over this
 * object and publishes both into the static GLGlobals fields. So only one instance is current, and
 * a later call replaces it. post and postRunnable queue tasks under a lock on the runnables list
 * and may be called from any thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.mtmvcore.backend.android.AndroidApplicationConfiguration;

/**
 * Hosts the editor's GL application for an activity: makes the render view and runs the tasks
 * posted to it on the render thread, after each frame. As the activity's lifecycle handler, it
 * disposes the GL application when the activity is destroyed.
 */
public class EditorRenderQueue<T extends Activity> implements GlApp, LifecycleHandler {
    private final ComponentList<Component> components = new ComponentList<>();
    /**
     * postRunnable synchronizes on this list object itself.
     */
    private final ComponentList<Runnable> runnables = new ComponentList<>();
    private final ComponentList<Runnable> executedRunnables = new ComponentList<>();
    private Context context;
    private GLApplicationAdapter listener;
    /**
     * Bound to the main looper, so anything posted through getHandler runs on the UI thread
     * whatever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GlRenderer renderer;

    public void bindActivity(T activity) {
        context = activity;
        // Only an activity that implements ListenerRegistry delivers lifecycle calls here.
        // Otherwise onAttach is not reached through this path and the renderer is not told to
        // destroy itself from here.
        if (activity instanceof ListenerRegistry) {
            ((ListenerRegistry) activity).addListener(this);
        }
    }

    public View createRenderView(GLApplicationAdapter application, AndroidApplicationConfiguration config) {
        listener = application;
        GLGlobals.app = this;
        // The renderer uses the configuration's resolution strategy. The view it returns is the
        // one the activity must place on screen.
        renderer = new GlRenderer(this, config, config.resolutionStrategy);
        GLGlobals.graphics = renderer;
        return renderer.getView();
    }

    public void post(Runnable runnable) {
        postRunnable(runnable);
    }

    /**
     * Called once the editor is set up and when the activity is destroyed (after its editor): only
     * the destroy disposes the GL application.
     */
    @Override
    public void onAttach(Activity activity) {
        // Before createRenderView there is no renderer to destroy. isDestroyed tells the destroy
        // call apart from the setup call, so only the destroy call requests disposal.
        if (renderer != null && activity.isDestroyed()) {
            renderer.requestDestroy();
        }
    }

    @Override
    public void onDetach(Activity activity) {
    }

    @Override
    public void onUpdate(Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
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
        // Reads the window service from the bound activity. Before bindActivity, context is null
        // and this throws NullPointerException.
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void log(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    @Override
    public Window getApplicationWindow() {
        // The cast holds because bindActivity stores an Activity.
        return ((Activity) context).getWindow();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void useImmersiveMode(boolean use) {
        // Passing false does nothing, so flags set by an earlier true call are not cleared.
        if (use) {
            getApplicationWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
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
