package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvozo.mtmvcore.backend.android.AndroidApplicationConfiguration;

/**
 * Hosts the editor's GL application for a fragment, through a render queue bound to the
 * fragment's activity.
 */
public class FragmentBinder<T extends Fragment> {
    private final EditorRenderQueue<Activity> queue = new EditorRenderQueue<>();
    private T fragment;

    public void bind(T fragment) {
        // bind must come before createRenderView, which reads the fragment's activity.
        this.fragment = fragment;
    }

    public View createRenderView(GLApplicationAdapter application, AndroidApplicationConfiguration config) {
        // The fragment must be attached here; getActivity is null before attach and after detach.
        queue.bindActivity(fragment.getActivity());
        return queue.createRenderView(application, config);
    }

    public void post(Runnable runnable) {
        // Runnables go through the render queue, not the caller's thread.
        queue.post(runnable);
    }
}
