/*
 * Wraps an editor around an activity that also implements ListenerRegistry, giving it a render
 * queue bound to that activity.
 */
package unnamed;

import android.app.Activity;

public class ActivityEditor<T extends Activity & ListenerRegistry> extends MVEditorImpl {
    public ActivityEditor(MVEditor.Builder builder, T activity) {
        super(builder, activity);
        // The queue is bound to the activity and handed to initEditor only after the superclass
        // constructor has run.
        EditorRenderQueue queue = new EditorRenderQueue<>();
        queue.bindActivity(activity);
        initEditor(queue);
    }
}
