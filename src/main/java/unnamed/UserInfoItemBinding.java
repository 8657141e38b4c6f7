/*
 * Binds one user row to a single UserInfo, filling its avatar, gender icon, uid and nickname.
 * setUserInfo sets bit 0x1 and invalidateAll sets 0x2, and executeBindings refreshes all four
 * views when either bit is present. There is no partial update, and nothing observes the UserInfo,
 * so edits inside the same object show only after it is set again.
 */
package unnamed;

import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.wide.framework.db.entity.userpage.UserInfo;

/**
 * data binding for user info item.
 */
public class UserInfoItemBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view is found by id alone; all five slots that mapBindings fills are bound views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final android.widget.ImageView avatarImage;
    @NonNull
    public final android.widget.ImageView genderIcon;
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    @NonNull
    public final android.widget.TextView uidText;
    @NonNull
    public final android.support.text.emoji.widget.EmojiTextView nicknameText;
    // variables
    @Nullable
    private UserInfo userInfo;

    public UserInfoItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.avatarImage = (android.widget.ImageView) bindings[1];
        this.avatarImage.setTag(null);
        this.genderIcon = (android.widget.ImageView) bindings[3];
        this.genderIcon.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.uidText = (android.widget.TextView) bindings[4];
        this.uidText.setTag(null);
        this.nicknameText = (android.support.text.emoji.widget.EmojiTextView) bindings[2];
        this.nicknameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x2 is included in the only mask executeBindings tests, 0x3, so this alone rebinds every
     * view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
     * Id 16 is the same id EditUserInfoBinding uses for its UserInfo; any other id returns false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            if (16 == variableId) {
                setUserInfo((UserInfo) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setUserInfo(@Nullable UserInfo UserInfo) {
        this.userInfo = UserInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * Copies and zeroes the flags under the lock so a setter call during binding schedules a new
     * pass. Example: with a null UserInfo the strings stay null and the uid stays 0; the uid is
     * boxed with Long.valueOf, so bindUserId receives 0 rather than null.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserInfo userInfo = this.userInfo;
        java.lang.String userInfoAvatar = null;
        long userInfoGetUid = 0;
        java.lang.String userInfoGetGender = null;
        java.lang.String userInfoGetNickname = null;

        if ((dirtyFlags & 0x3L) != 0) {
            if (userInfo != null) {
                // read userInfo.uid
                userInfoGetUid = userInfo.getUid();
                // read userInfo.gender
                userInfoGetGender = userInfo.getGender();
                // read userInfo.nickname
                userInfoGetNickname = userInfo.getNickname();
                // read userInfo.avatar
                userInfoAvatar = userInfo.getAvatar();
            }
        }
        // Same mask as the read block above, so the values written are the ones just read.
        if ((dirtyFlags & 0x3L) != 0) {

            UserInfoBinder.bindAvatar(this.avatarImage, userInfoAvatar);
            UserInfoBinder.bindGenderIcon(this.genderIcon, userInfoGetGender);
            UserInfoBinder.bindUserId(this.uidText, Long.valueOf(userInfoGetUid));
            TextViewBindingAdapter.setText(this.nicknameText, userInfoGetNickname);
        }
    }

    /**
     * Nothing is observed, so no field change causes a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
