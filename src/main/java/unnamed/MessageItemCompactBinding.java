/*
 * Binds a smaller message row to the same WiderMessage and MessageActionListener variables, under
 * the same variable ids, as MessageItemBinding. The dirty bits mean the same too: 0x1 for the
 * message, 0x2 for the listener and 0x4 for a full invalidation. Two ClickHandler instances feed
 * handleClick: target 1 on the root clickArea calls onItemClick, and target 2 on the avatar calls
 * onAvatarClick. The nickname text is computed inline in the final write block rather than read
 * into a local first.
 */
package unnamed;

import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;

import com.renvozo.wide.R;
import com.renvozo.wide.framework.db.entity.message.WiderMessage;
import com.renvozo.wide.framework.db.entity.userpage.UserInfo;

/**
 * This binding has no actionIcon and only two click targets.
 */
public class MessageItemCompactBinding extends android.databinding.ViewDataBinding  implements ClickHandler.ClickHandlerListener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the divider is found purely by id, at slot 8; slots 0 to 7 are the bound views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ry, 8);
    }
    // views
    @NonNull
    public final android.widget.ImageView avatarView;
    @NonNull
    public final android.widget.ImageView unreadDot;
    @NonNull
    public final android.widget.LinearLayout container;
    @NonNull
    private final android.widget.FrameLayout clickArea;
    @NonNull
    private final android.support.text.emoji.widget.EmojiTextView nicknameText;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView timeText;
    @NonNull
    private final android.support.v7.widget.AppCompatTextView timeTextCompact;
    @NonNull
    public final android.support.text.emoji.widget.EmojiTextView contentText;
    @NonNull
    public final android.view.View divider;
    // variables
    @Nullable
    private WiderMessage message;
    @Nullable
    private MessageItemHandlers.MessageActionListener listener;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener deleteListener;
    @Nullable
    private final android.view.View.OnClickListener replyListener;

    /**
     * Fills 9 slots from the layout. deleteListener carries target 1, which handleClick turns into
     * onItemClick, and replyListener carries target 2 for onAvatarClick.
     */
    public MessageItemCompactBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.avatarView = (android.widget.ImageView) bindings[1];
        this.avatarView.setTag(null);
        this.unreadDot = (android.widget.ImageView) bindings[2];
        this.unreadDot.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[4];
        this.container.setTag(null);
        this.clickArea = (android.widget.FrameLayout) bindings[0];
        this.clickArea.setTag(null);
        this.nicknameText = (android.support.text.emoji.widget.EmojiTextView) bindings[5];
        this.nicknameText.setTag(null);
        this.timeText = (android.support.v7.widget.AppCompatTextView) bindings[6];
        this.timeText.setTag(null);
        this.timeTextCompact = (android.support.v7.widget.AppCompatTextView) bindings[7];
        this.timeTextCompact.setTag(null);
        this.contentText = (android.support.text.emoji.widget.EmojiTextView) bindings[3];
        this.contentText.setTag(null);
        this.divider = (android.view.View) bindings[8];
        setRootTag(root);
        // listeners
        deleteListener = new ClickHandler(this, 1);
        replyListener = new ClickHandler(this, 2);
        invalidateAll();
    }

    /**
     * Every mask in executeBindings includes 0x4, so this single bit rebinds all views and
     * reattaches both click listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same ids as the full message row, 10 for the message and 5 for the listener, so
     * callers can feed either binding the same way; other ids return false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            if (10 == variableId) {
                setMessage((WiderMessage) variable);
            }
            else if (5 == variableId) {
                setListener((MessageItemHandlers.MessageActionListener) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    /**
     * Bit 0x1 refreshes the message views and, through mask 0x7, both listener-built texts.
     */
    public void setMessage(@Nullable WiderMessage Message) {
        this.message = Message;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * Bit 0x2 alone refreshes only the nickname and content text.
     */
    public void setListener(@Nullable MessageItemHandlers.MessageActionListener Listener) {
        this.listener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Example: after setMessage alone the copy is 0x1. Both 0x7 and 0x5 match, so the message
     * fields are read and, if a listener is set, it is asked for the content text here and for the
     * nickname text in the last block.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String messageGetFromUserAvatar = null;
        java.lang.String typeUtilsFormatMessageTimeTimeTextGetCreatedAt = null;
        int messageIs_readedViewGoneInt0View0 = 0;
        int messageIs_readed = 0;
        UserInfo messageGetFromUser = null;
        long messageGetCreatedAt = 0;
        boolean messageIs_readed2 = false;
        WiderMessage message = this.message;
        Editable listenerContentText = null;
        MessageItemHandlers.MessageActionListener listener = this.listener;

        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {
                // A null message leaves is_readed 0 and created_at 0, so the dot shows and
                // formatTime is still called with 0; only the value 1 counts as read.
                if (message != null) {
                    // read message.is_readed
                    messageIs_readed = message.is_readed();
                    // read message.from_user
                    messageGetFromUser = message.getFrom_user();
                    // read message.created_at
                    messageGetCreatedAt = message.getCreated_at();
                }


                // read message.is_readed == 1
                messageIs_readed2 = (messageIs_readed) == (1);
                // read DateFormatUtil.formatTime(message.created_at)
                typeUtilsFormatMessageTimeTimeTextGetCreatedAt = DateFormatUtil.formatTime(messageGetCreatedAt);
            if((dirtyFlags & 0x5L) != 0) {
                if(messageIs_readed2) {
                        dirtyFlags |= 0x10L;
                } else {
                        dirtyFlags |= 0x8L;
                }
            }


                // With no sender the avatar URL stays null and is handed to bindAvatar unchanged.
                if(messageGetFromUser != null) {
                    // read message.from_user.avatar
                    messageGetFromUserAvatar = messageGetFromUser.getAvatar();
                }


                // a read message hides the unread dot
                messageIs_readedViewGoneInt0View0 = ((messageIs_readed2) ? (View.GONE) : (View.VISIBLE));
            }
            // Only the content text is read ahead here; the nickname is requested later, in the
            // write block.
            if (listener != null) {
                // read listener.getContentText(message)
                listenerContentText = listener.getContentText(message);
            }
        }
        // clickArea gets deleteListener (target 1, onItemClick) and avatarView gets replyListener
        // (target 2, onAvatarClick); these instances never change, so they are attached only on a
        // full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {

            this.avatarView.setOnClickListener(this.replyListener);
            this.clickArea.setOnClickListener(this.deleteListener);
        }
        // Unlike the full row, no cover image or width is bound here; timeText and timeTextCompact
        // get the same formatted string, with visibility set by different binder methods.
        if ((dirtyFlags & 0x5L) != 0) {

            MessageBindings.bindAvatar(this.avatarView, messageGetFromUserAvatar);
            this.unreadDot.setVisibility(messageIs_readedViewGoneInt0View0);
            MessageBindings.bindReplyVisibility(this.container, message);
            TextViewBindingAdapter.setText(this.timeText, typeUtilsFormatMessageTimeTimeTextGetCreatedAt);
            MessageBindings.bindCommentVisibility(this.timeText, message);
            TextViewBindingAdapter.setText(this.timeTextCompact, typeUtilsFormatMessageTimeTimeTextGetCreatedAt);
            MessageBindings.bindReplyVisibility(this.timeTextCompact, message);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The nickname line is the listener's title, as in the full item.
            TextViewBindingAdapter.setText(this.nicknameText, listener != null ? listener.getNicknameText(message) : null);
            // With a null listener the content text is null and the view is set to empty.
            TextViewBindingAdapter.setText(this.contentText, listenerContentText);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void handleClick(int targetId, View view) {
        // Reads the current message and listener when the click happens; a null listener ignores
        // the click, and any target other than 1 or 2 does nothing.
        switch(targetId) {
            case 1: {
                    WiderMessage message = this.message;
                    MessageItemHandlers.MessageActionListener listener = this.listener;
                    if (listener != null) {
                        listener.onItemClick(message);
                    }
                    break;
            }
            case 2: {
                    WiderMessage message = this.message;
                    MessageItemHandlers.MessageActionListener listener = this.listener;
                    if (listener != null) {
                        listener.onAvatarClick(message);
                    }
                    break;
            }
        }
    }

    /**
     * No fields are observed, so this never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
