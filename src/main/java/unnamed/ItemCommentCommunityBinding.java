/*
 * Binds one Comment into a community comment row and passes the row's taps to a
 * CommentContract.CommentView. The constructor sets the listeners once, and they read the comment
 * and iView fields when the event fires, so a reused row needs no new listeners, and each listener
 * does nothing until both fields are set. setComment marks the binding dirty and asks for a
 * rebind; executeBindings then copies the nickname, text, formatted like count and like icon into
 * the views.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.renvozo.wide.framework.db.entity.comment.Comment;

/**
 * Binding of item_comment_community: a comment's author, text and likes. A tap on the row answers
 * it, a long press offers report or delete, the avatar opens the author, the heart likes it.
 */
public class ItemCommentCommunityBinding extends ViewDataBinding {
    public final ImageView ivAvatarCommentCommunity;
    public final ImageView ivPraiseCommentCommunity;
    public final TextView tvNicknameCommentCommunity;
    public final TextView tvContentCommentCommunity;
    public final TextView tvPraiseAmountCommentCommunity;
    private Comment comment;
    private CommentContract.CommentView iView;
    /**
     * True from setComment or invalidateAll until executeBindings runs; hasPendingBindings reports
     * it.
     */
    private boolean dirty;

    public ItemCommentCommunityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        ivAvatarCommentCommunity = root.findViewById(R.id.iv_avatar_comment_community);
        ivPraiseCommentCommunity = root.findViewById(R.id.iv_praise_comment_community);
        tvNicknameCommentCommunity = root.findViewById(R.id.tv_nickname_comment_community);
        tvContentCommentCommunity = root.findViewById(R.id.tv_content_comment_community);
        tvPraiseAmountCommentCommunity = root.findViewById(R.id.tv_praise_amount_comment_community);
        setRootTag(root);
        root.setOnClickListener(v -> { if (iView != null && comment != null) iView.updateComment(comment); });
        // The long press is consumed only when canDelete returns true; with no comment or view set
        // it returns false and the system goes on handling the press.
        root.setOnLongClickListener(v -> iView != null && comment != null && iView.canDelete(comment));
        ivAvatarCommentCommunity.setOnClickListener(v -> { if (iView != null && comment != null) iView.showComment(comment); });
        root.findViewById(R.id.ll_praise_comment_community).setOnClickListener(v -> {
            if (iView != null && comment != null) iView.removeComment(comment);
        });
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
        dirty = true;
        requestRebind();
    }

    public CommentContract.CommentView getIView() {
        return iView;
    }

    public void setIView(CommentContract.CommentView iView) {
        // No rebind is requested, since the listeners read this field at event time.
        this.iView = iView;
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Cleared before the null check, so a pending rebind with no comment still counts as done
        // and leaves the views showing what they had.
        dirty = false;
        if (comment == null) return;
        tvNicknameCommentCommunity.setText(comment.getUser().getNickName());
        tvContentCommentCommunity.setText(comment.getContent());
        tvPraiseAmountCommentCommunity.setText(CountFormatKt.formatCount(comment.getLikes()));
        // An isLike of 0 shows the normal heart; any other value shows the liked one.
        ivPraiseCommentCommunity.setImageResource(comment.isLike() == 0
                ? R.drawable.ic_praise_normal_comment_community : R.drawable.ic_praise_comment_community);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
