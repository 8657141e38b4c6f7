/*
 * Builds an editor around a fragment that is also a listener registry: binds the fragment,
 * attaches it to the builder's context, then initialises the editor.
 */
package unnamed;

import android.support.v4.app.Fragment;

public class FragmentTimeLineEditor<T extends Fragment & ListenerRegistry> extends MVEditorImpl {
    public FragmentTimeLineEditor(MVEditor.Builder builder, T fragment) {
        super(builder, fragment);
        FragmentBinder fragmentBinder = new FragmentBinder<>();
        fragmentBinder.bind(fragment);
        fragment.onAttach(builder.context);
        initEditor(fragmentBinder);
    }
}
