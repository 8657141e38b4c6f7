/*
 * Reuses all view lookups and click wiring of CommentBarBinding. getView and setView read and
 * replace the same callback field as getCallback and setCallback, so both pairs see one value.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of fragment_comment_from_message_community: CommentBarBinding's views, with the callback
 * named view.
 */
public class CommentBinding extends CommentBarBinding {

    public CommentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }

    public CommentContract.CommentView getView() {
        return getCallback();
    }

    public void setView(CommentContract.CommentView view) {
        setCallback(view);
    }
}
