/*
 * Binds a user-profile edit screen to three variables: a UserInfo whose uid, nickname, gender,
 * birthday, avatar and city fill the views, a UserInfoViewModel that receives nickname edits
 * through a text watcher, and a UserInfoContract.UserInfoActions whose methods the click listeners
 * call. Each setter stores its variable, sets one bit in mDirtyFlags and schedules a rebind.
 * executeBindings later takes and clears those bits and refreshes only the views that depend on
 * them. Bit 0x1 tracks the view model, 0x2 the user info, 0x4 the handlers and 0x8 a full
 * invalidation, so each view group is keyed by its own bit ORed with 0x8. The five click listeners
 * and the watcher are nested classes, created once and reused with their target swapped on each
 * rebind.
 */
package unnamed;

import android.databinding.InverseBindingListener;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.wide.R;
import com.renvozo.wide.community.ui.userinfo.mvvm.UserInfoViewModel;
import com.renvozo.wide.framework.db.entity.userpage.Location;
import com.renvozo.wide.framework.db.entity.userpage.UserInfo;

public class EditUserInfoBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the eight views that are found only by resource id to slots 11 to 18 of the array
     * mapBindings fills; slots 0 to 10 hold the views the binding writes to.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.gu, 11);
        sViewsWithIds.put(R.id.q7, 12);
        sViewsWithIds.put(R.id.sk, 13);
        sViewsWithIds.put(R.id.q1, 14);
        sViewsWithIds.put(R.id.si, 15);
        sViewsWithIds.put(R.id.oi, 16);
        sViewsWithIds.put(R.id.sh, 17);
        sViewsWithIds.put(R.id.oe, 18);
    }
    // views
    @NonNull
    public final android.widget.Button updateButton;
    @NonNull
    public final android.support.text.emoji.widget.EmojiEditText nicknameInput;
    @NonNull
    public final android.widget.ImageView avatarImage;
    @NonNull
    public final android.widget.ImageView avatarBadge;
    @NonNull
    public final android.widget.ImageView genderIcon;
    @NonNull
    public final android.widget.ImageView avatarPhoto;
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.TextView infoText;
    @NonNull
    public final android.widget.TextView infoTextSecond;
    @NonNull
    public final android.widget.TextView addressText;
    @NonNull
    public final android.widget.TextView cityText;
    @NonNull
    public final android.widget.TextView birthdayText;
    @NonNull
    public final android.widget.TextView genderText;
    @NonNull
    public final com.renvozo.wide.framework.widget.LetterSpacingTextView uidText;
    @NonNull
    public final android.view.View divider1;
    @NonNull
    public final android.view.View divider2;
    @NonNull
    public final android.view.View divider3;
    @NonNull
    public final android.view.View divider4;
    // variables
    @Nullable
    private UserInfoViewModel viewModel;
    @Nullable
    private UserInfo userInfo;
    /**
     * Target of all five click listeners; while it is null those five views have no click listener
     * at all.
     */
    @Nullable
    private UserInfoContract.UserInfoActions handlers;
    // values
    private EditUserInfoBinding.BirthdayClickListener birthdayListener;
    /**
     * Created on the first rebind that sees a non-null view model and kept afterwards, so later
     * rebinds only swap the view model inside it.
     */
    private NicknameWatcher nicknameWatcher;
    /**
     * This and the neighbouring listener fields are created lazily in executeBindings the first
     * time handlers is non-null, then reused with a new handler on each rebind.
     */
    private EditUserInfoBinding.SaveClickListener saveListener;
    private EditUserInfoBinding.GenderClickListener genderListener;
    private EditUserInfoBinding.AddressClickListener addressListener;
    private EditUserInfoBinding.AvatarClickListener avatarListener;

    /**
     * The 0 passed to super declares no observed fields, which is why onFieldChange never reports
     * a change. mapBindings walks root into 19 slots, and each cast below relies on the layout
     * placing that view type at that slot.
     */
    public EditUserInfoBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.updateButton = (android.widget.Button) bindings[1];
        // Tags are cleared only on views the binding writes to; the id-only views such as
        // avatarBadge, the TextViews at slots 12 to 18 and the other dividers are left as found.
        this.updateButton.setTag(null);
        this.nicknameInput = (android.support.text.emoji.widget.EmojiEditText) bindings[8];
        this.nicknameInput.setTag(null);
        this.avatarImage = (android.widget.ImageView) bindings[3];
        this.avatarImage.setTag(null);
        this.avatarBadge = (android.widget.ImageView) bindings[11];
        this.genderIcon = (android.widget.ImageView) bindings[7];
        this.genderIcon.setTag(null);
        this.avatarPhoto = (android.widget.ImageView) bindings[2];
        this.avatarPhoto.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[18];
        this.infoText = (android.widget.TextView) bindings[16];
        this.infoTextSecond = (android.widget.TextView) bindings[14];
        this.addressText = (android.widget.TextView) bindings[12];
        this.cityText = (android.widget.TextView) bindings[10];
        this.cityText.setTag(null);
        this.birthdayText = (android.widget.TextView) bindings[9];
        this.birthdayText.setTag(null);
        this.genderText = (android.widget.TextView) bindings[6];
        this.genderText.setTag(null);
        this.uidText = (com.renvozo.wide.framework.widget.LetterSpacingTextView) bindings[4];
        this.uidText.setTag(null);
        this.divider1 = (android.view.View) bindings[17];
        this.divider2 = (android.view.View) bindings[15];
        this.divider3 = (android.view.View) bindings[5];
        this.divider3.setTag(null);
        this.divider4 = (android.view.View) bindings[13];
        setRootTag(root);
        // Marks everything dirty so the first binding pass fills every view and attaches the
        // watcher and listeners.
        invalidateAll();
    }

    /**
     * Replaces rather than ORs the flags; 0x8 alone is enough because every block in
     * executeBindings tests a mask that includes 0x8.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * True while any variable or invalidation bit is still waiting for executeBindings to consume
     * it.
     */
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
     * Dispatches a variable id to its setter: 18 goes to the view model, 16 to the user info and
     * 17 to the handlers. Any other id returns false and changes nothing, so a caller can tell the
     * layout has no such variable; a value of the wrong type throws ClassCastException at the
     * cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            if (18 == variableId) {
                setViewModel((UserInfoViewModel) variable);
            }
            else if (16 == variableId) {
                setUserInfo((UserInfo) variable);
            }
            else if (17 == variableId) {
                setHandlers((UserInfoContract.UserInfoActions) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    /**
     * Sets bit 0x1 under the same lock that executeBindings uses, notifies property observers
     * under id 18, then schedules a rebind. Several setter calls before that rebind runs fold into
     * one pass, since the bits only accumulate. Only the nickname watcher depends on this bit.
     */
    public void setViewModel(@Nullable UserInfoViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Bit 0x2 drives every text, image and avatar view. Values are read from the UserInfo only
     * during a binding pass and nothing observes it, so changes made inside the same object show
     * only after another setUserInfo or invalidateAll.
     */
    public void setUserInfo(@Nullable UserInfo UserInfo) {
        this.userInfo = UserInfo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    @Nullable
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Bit 0x4 affects only the five click listeners.
     */
    public void setHandlers(@Nullable UserInfoContract.UserInfoActions Handlers) {
        this.handlers = Handlers;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * Copies and zeroes mDirtyFlags under the lock, so a setter called while views are being
     * updated marks a fresh pass instead of being lost. Example: after setHandlers alone the copy
     * is 0x4. Then 0x4 & 0xc is nonzero and the listeners are reattached, while 0x9 and 0xa both
     * miss, so the text, images and watcher stay as they were.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserInfo userInfo = this.userInfo;
        Drawable userInfoAvatarDrawable = null;
        java.lang.String userInfoGetNickname = null;
        java.lang.String uidTextString = null;
        Location userInfoGetLocation = null;
        long userInfoGetUid = 0;
        java.lang.String userInfoGetAvatar = null;
        java.lang.String userInfoGetBirthday = null;
        UserInfoViewModel viewModel = this.viewModel;
        java.lang.String userInfoLocationCity = null;
        java.lang.String userInfoGetGender = null;
        UserInfoContract.UserInfoActions handlers = this.handlers;
        boolean userInfoAvatarEmpty = false;
        NicknameWatcher viewModelNicknameWatcher = null;
        BirthdayClickListener handlersBirthdayListener = null;
        SaveClickListener handlersSaveListener = null;
        AddressClickListener handlersAddressListener = null;
        GenderClickListener handlersGenderListener = null;
        AvatarClickListener handlersAvatarListener = null;

        // Mask 0x9 means the view model changed or everything was invalidated; with a null view
        // model the local watcher stays null, and the final block passes that null on.
        if ((dirtyFlags & 0x9L) != 0) {
            if (viewModel != null) {
                if (this.nicknameWatcher == null) {
                    this.nicknameWatcher = new NicknameWatcher();
                }
                viewModelNicknameWatcher = this.nicknameWatcher.setViewModel(viewModel);
            }
        }

        if ((dirtyFlags & 0xaL) != 0) {
            // A null UserInfo leaves every read at its default: null strings, location and avatar,
            // and uid 0, which is still formatted into the uid string below.
            if (userInfo != null) {
                // read userInfo.uid
                userInfoGetUid = userInfo.getUid();
                // read userInfo.birthday
                userInfoGetBirthday = userInfo.getBirthday();
                // read userInfo.gender
                userInfoGetGender = userInfo.getGender();
                // read userInfo.nickname
                userInfoGetNickname = userInfo.getNickname();
                // read userInfo.avatar
                userInfoGetAvatar = userInfo.getAvatar();
                // read userInfo.location
                userInfoGetLocation = userInfo.getLocation();
            }


                // read @string/k8 formatted with userInfo.uid
                uidTextString = uidText.getResources().getString(R.string.k8, userInfoGetUid);
            // The avatar counts as empty only when the string exists and has length 0, so a null
            // avatar leaves userInfoAvatarEmpty false and takes the non-empty drawable.
            if(userInfoGetAvatar != null) {
                // read userInfo.avatar.isEmpty()
                userInfoAvatarEmpty = userInfoGetAvatar.isEmpty();
            }
            if((dirtyFlags & 0xaL) != 0) {
                if(userInfoAvatarEmpty) {
                        dirtyFlags |= 0x20L;
                } else {
                        dirtyFlags |= 0x10L;
                }
            }


                // With no location the city stays null, and setText then leaves cityText empty.
                if(userInfoGetLocation != null) {
                    // read userInfo.location.city
                    userInfoLocationCity = userInfoGetLocation.getCity();
                }


                // an empty avatar shows drawable i7, any other shows jl
                userInfoAvatarDrawable = getDrawableFromResource(avatarImage, userInfoAvatarEmpty ? R.drawable.i7 : R.drawable.jl);
        }
        // For a non-null handler setHandler returns the listener itself; with null handlers all
        // five locals stay null, and the block below then removes the click listeners.
        if ((dirtyFlags & 0xcL) != 0) {
            if (handlers != null) {
                if (birthdayListener == null) {
                    birthdayListener = new BirthdayClickListener();
                }
                handlersBirthdayListener = birthdayListener.setHandler(handlers);

                if (saveListener == null) {
                    saveListener = new SaveClickListener();
                }
                handlersSaveListener = saveListener.setHandler(handlers);

                if (addressListener == null) {
                    addressListener = new AddressClickListener();
                }
                handlersAddressListener = addressListener.setHandler(handlers);

                if (genderListener == null) {
                    genderListener = new GenderClickListener();
                }
                handlersGenderListener = genderListener.setHandler(handlers);

                if (avatarListener == null) {
                    avatarListener = new AvatarClickListener();
                }
                handlersAvatarListener = avatarListener.setHandler(handlers);
            }

        }
        // updateButton calls updateUserInfo, avatarPhoto calls selectAvatar, cityText calls
        // selectAdress, birthdayText calls selectBirthday and divider3 calls selectGender.
        if ((dirtyFlags & 0xcL) != 0) {

            this.updateButton.setOnClickListener(handlersSaveListener);
            this.avatarPhoto.setOnClickListener(handlersAvatarListener);
            this.cityText.setOnClickListener(handlersAddressListener);
            this.birthdayText.setOnClickListener(handlersBirthdayListener);
            this.divider3.setOnClickListener(handlersGenderListener);
        }
        // Uses the same mask as the read block above, so each value written here is the one just
        // read; genderIcon and genderText both take the gender string, through different binder
        // methods.
        if ((dirtyFlags & 0xaL) != 0) {

            UserInfoBinder.bindEditText(this.nicknameInput, userInfoGetNickname);
            ImageViewBindingAdapter.setImageDrawable(this.avatarImage, userInfoAvatarDrawable);
            UserInfoBinder.bindGenderIcon(this.genderIcon, userInfoGetGender);
            UserInfoBinder.bindAvatar(this.avatarPhoto, userInfoGetAvatar);
            TextViewBindingAdapter.setText(this.cityText, userInfoLocationCity);
            TextViewBindingAdapter.setText(this.birthdayText, userInfoGetBirthday);
            UserInfoBinder.bindGender(this.genderText, userInfoGetGender);
            TextViewBindingAdapter.setText(this.uidText, uidTextString);
        }
        // Only the after-text callback is set, so each edit hands the Editable to the view model's
        // setNickname; with a null view model every callback passed here is null.
        if ((dirtyFlags & 0x9L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.nicknameInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, viewModelNicknameWatcher, (InverseBindingListener)null);
        }
    }

    /**
     * With no observed fields registered, no field change ever triggers a rebind from here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // Listeners
    public static class AvatarClickListener implements android.view.View.OnClickListener{
        private UserInfoContract.UserInfoActions handler;
        /**
         * Returning null for a null handler lets executeBindings pass the result straight to
         * setOnClickListener, removing the listener instead of attaching one with no handler;
         * every nested listener and NicknameWatcher follow the same pattern.
         */
        public AvatarClickListener setHandler(UserInfoContract.UserInfoActions value) {
            this.handler = value;
            return value == null ? null : this;
        }
        /**
         * Within this binding the listener is attached only after it has received a non-null
         * handler.
         */
        @Override
        public void onClick(android.view.View arg0) {
            handler.selectAvatar(arg0);
        }
    }
    /**
     * Attached to cityText; clicks are forwarded to selectAdress with the clicked view.
     */
    public static class AddressClickListener implements android.view.View.OnClickListener{
        private UserInfoContract.UserInfoActions handler;
        public AddressClickListener setHandler(UserInfoContract.UserInfoActions value) {
            this.handler = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            handler.selectAdress(arg0);
        }
    }
    /**
     * Passes the edited Editable itself, not a String built from it, to the view model's
     * setNickname.
     */
    public static class NicknameWatcher implements TextViewBindingAdapter.AfterTextChanged{
        private UserInfoViewModel viewModel;
        public NicknameWatcher setViewModel(UserInfoViewModel value) {
            this.viewModel = value;
            return value == null ? null : this;
        }
        @Override
        public void afterTextChanged(android.text.Editable arg0) {
            viewModel.setNickname(arg0);
        }
    }
    /**
     * Attached to divider3, not to genderText or genderIcon, so only clicks on that view reach
     * selectGender.
     */
    public static class GenderClickListener implements android.view.View.OnClickListener{
        private UserInfoContract.UserInfoActions handler;
        public GenderClickListener setHandler(UserInfoContract.UserInfoActions value) {
            this.handler = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            handler.selectGender(arg0);
        }
    }
    /**
     * Attached to updateButton; each click calls updateUserInfo with the button.
     */
    public static class SaveClickListener implements android.view.View.OnClickListener{
        private UserInfoContract.UserInfoActions handler;
        public SaveClickListener setHandler(UserInfoContract.UserInfoActions value) {
            this.handler = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            handler.updateUserInfo(arg0);
        }
    }
    /**
     * Attached to birthdayText; each click calls selectBirthday with that view.
     */
    public static class BirthdayClickListener implements android.view.View.OnClickListener{
        private UserInfoContract.UserInfoActions handler;
        public BirthdayClickListener setHandler(UserInfoContract.UserInfoActions value) {
            this.handler = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            handler.selectBirthday(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
