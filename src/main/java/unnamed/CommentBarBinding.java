/*
 * Views are looked up once in the constructor and written straight from the setters, so nothing
 * waits for a data-binding pass. The close tap calls close, the input tap calls hideLoading and
 * the send tap calls showLoading on the callback. Taps made while no callback is set do nothing.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Binding of fragment_comment_community: the total shows in the title, and the bar's taps go to the
 * callback (close the drawer, open the input, send).
 */
public class CommentBarBinding extends ViewDataBinding {

    private final TextView countText;
    private CommentContract.CommentView callback;
    private long commentCount;

    public CommentBarBinding(DataBindingComponent bindingComponent, View root) {
        // Zero local fields means no observables are tracked, which is why onFieldChange reports
        // no change.
        super(bindingComponent, root, 0);
        countText = root.findViewById(R.id.tv_count_comment_community);
        root.findViewById(R.id.tv_close_comment_community).setOnClickListener(v -> {
            if (callback != null) callback.close();
        });
        root.findViewById(R.id.tv_input_comment_community).setOnClickListener(v -> {
            if (callback != null) callback.hideLoading();
        });
        root.findViewById(R.id.tv_send_comment_community).setOnClickListener(v -> {
            if (callback != null) callback.showLoading();
        });
        // Tags the root with this binding so it can be found again from the view.
        setRootTag(root);
    }

    public CommentContract.CommentView getCallback() {
        return callback;
    }

    public void setCallback(CommentContract.CommentView callback) {
        this.callback = callback;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
        // The count fills the placeholder of the count_comment_community string, so the shown text
        // follows that resource's format.
        countText.setText(countText.getResources().getString(R.string.count_comment_community, commentCount));
    }

    @Override
    public boolean hasPendingBindings() {
        // The setters write to the views right away, so no work is ever left for executeBindings.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
