/*
 * Binds seventeen mapped views to two plain strings and three observable fields, writing them into
 * text views and a seek bar. Each setter stores its value, sets a bit in dirtyFlags, notifies the
 * property change and requests a rebind. The observable fields are also registered, so a change
 * inside one comes back through onFieldChange and sets its bit. executeBindings takes and clears
 * the flags, then writes only the views whose bits are set. The constructor maps the views once
 * and calls invalidateAll, so the first pass writes every bound view.
 */
package unnamed;

import android.databinding.ObservableField;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.library.avplayer.render.SurfaceRenderView;
import com.renvozo.wide.R;
import com.renvozo.wide.ui.developer.mvvm.DeveloperActivity;

public class ActivityBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps view ids to their slots in the array returned by mapBindings, for slots 6 to 16; slots
     * 0 to 5 are the bound views whose tags the constructor clears after mapping.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds;
    @NonNull
    public final AppCompatRadioButton radioButtonOne;
    @NonNull
    public final AppCompatRadioButton radioButtonTwo;
    @NonNull
    public final RadioGroup radioGroup;
    @NonNull
    public final AppCompatRadioButton radioButtonThree;
    @NonNull
    public final LinearLayout layoutOne;
    @NonNull
    public final LinearLayout layoutTwo;
    @NonNull
    public final LinearLayout layoutThree;
    @NonNull
    private final FrameLayout rootFrame;
    @NonNull
    public final SeekBar progressBar;
    @NonNull
    public final TextView counterText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView headerText;
    @NonNull
    public final SurfaceRenderView renderView;
    /**
     * Pending-change bits: 0x1 titleField, 0x2 subtitleField, 0x4 progressField, 0x8 title, 0x10
     * subtitle, 0x20 all. The setters and executeBindings change them while holding the lock on
     * this.
     */
    private long dirtyFlags;
    @Nullable
    private String title;
    @Nullable
    private ObservableField<String> titleField;
    @Nullable
    private String subtitle;
    @Nullable
    private ObservableField<String> subtitleField;
    @Nullable
    private ObservableField<Integer> progressField;

    public ActivityBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // The 3 is the number of observable slots, matching the local ids 0 to 2 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 3);
        this.dirtyFlags = -1L;
        // 17 is the number of mapped views; the returned array is indexed by the slot numbers used
        // in the casts below and in viewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, ActivityBinding.includedLayouts, ActivityBinding.viewsWithIds);
        this.radioButtonOne = (AppCompatRadioButton)bindings[11];
        this.radioButtonTwo = (AppCompatRadioButton)bindings[10];
        this.radioGroup = (RadioGroup)bindings[8];
        this.radioButtonThree = (AppCompatRadioButton)bindings[9];
        this.layoutOne = (LinearLayout)bindings[15];
        this.layoutTwo = (LinearLayout)bindings[12];
        this.layoutThree = (LinearLayout)bindings[13];
        (this.rootFrame = (FrameLayout)bindings[0]).setTag(null);
        (this.progressBar = (SeekBar)bindings[3]).setTag(null);
        this.counterText = (TextView)bindings[7];
        (this.titleText = (TextView)bindings[1]).setTag(null);
        this.hintText = (TextView)bindings[14];
        (this.subtitleText = (TextView)bindings[5]).setTag(null);
        (this.detailText = (TextView)bindings[2]).setTag(null);
        this.statusText = (TextView)bindings[16];
        (this.headerText = (TextView)bindings[4]).setTag(null);
        this.renderView = (SurfaceRenderView)bindings[6];
        this.setRootTag(root);
        // Marks everything dirty, so the first executeBindings writes every bound view and does
        // not wait for a setter.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing is enough because every mask in executeBindings includes
            // 0x20; for example 0x20 & 0x28 is nonzero, so titleText, subtitleText, detailText,
            // headerText and the seek bar are all written.
            this.dirtyFlags = 32L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from any setter or field change until executeBindings takes and clears the
            // flags.
            return this.dirtyFlags != 0L;
        }
    }

    public void setTitle(@Nullable final String title) {
        // A plain value that is not observed, so titleText changes only when this setter is called
        // again; bit 0x8 makes executeBindings rewrite titleText.
        this.title = title;
        synchronized (this) {
            this.dirtyFlags |= 0x8L;
        }
        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void setTitleField(@Nullable final ObservableField<String> titleField) {
        // Registers the field under local id 0, so later changes inside it arrive in onFieldChange
        // case 0 and set bit 0x1.
        this.updateRegistration(0, titleField);
        this.titleField = titleField;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void setSubtitle(@Nullable final String subtitle) {
        this.subtitle = subtitle;
        synchronized (this) {
            this.dirtyFlags |= 0x10L;
        }
        this.notifyPropertyChanged(6);
        super.requestRebind();
    }

    public void setSubtitleField(@Nullable final ObservableField<String> subtitleField) {
        // Local id 1; changes inside the field set bit 0x2, which drives detailText.
        this.updateRegistration(1, subtitleField);
        this.subtitleField = subtitleField;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(11);
        super.requestRebind();
    }

    public void setProgressField(@Nullable final ObservableField<Integer> progressField) {
        // Local id 2; changes inside the field set bit 0x4, which drives the seek bar's progress.
        this.updateRegistration(2, progressField);
        this.progressField = progressField;
        synchronized (this) {
            this.dirtyFlags |= 0x4L;
        }
        this.notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0: {
                return this.onTitleFieldChange((ObservableField)object, fieldId);
            }
            case 1: {
                return this.onSubtitleFieldChange((ObservableField)object, fieldId);
            }
            case 2: {
                return this.onProgressFieldChange((ObservableField)object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onTitleFieldChange(final ObservableField<String> field, final int fieldId) {
        // Field id 0 is the whole-value change that ObservableField.set reports; any other id is
        // ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private boolean onSubtitleFieldChange(final ObservableField<String> field, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    private boolean onProgressFieldChange(final ObservableField<Integer> field, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags under the lock means a change that arrives while views
        // are being written sets fresh bits for the next pass and is not lost.
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        String title = this.title;
        int progress = 0;
        final ObservableField<String> titleField = this.titleField;
        final String subtitle = this.subtitle;
        final ObservableField<String> subtitleField = this.subtitleField;
        final ObservableField<Integer> progressField = this.progressField;
        // Each mask pairs one source bit with 0x20. For example, flags 0x08 give 0x08 & 0x28 =
        // 0x08, so only titleText is rewritten, while 0x08 & 0x30 = 0 leaves subtitleText alone.
        final long titleDirty = dirtyFlags & 0x28L;
        final long titleFieldDirty = dirtyFlags & 0x21L;
        if (titleFieldDirty != 0L && titleField != null) {
            final String titleValue = titleField.get();
        }
        final long subtitleDirty = dirtyFlags & 0x30L;
        final long subtitleFieldDirty = dirtyFlags & 0x22L;
        String subtitleValue = null;
        if (subtitleFieldDirty != 0L && subtitleField != null) {
            subtitleValue = subtitleField.get();
        }
        final long progressFieldDirty = dirtyFlags & 0x24L;
        if (progressFieldDirty != 0L) {
            Integer progressValue = null;
            if (progressField != null) {
                progressValue = progressField.get();
            }
            // safeUnbox turns a null Integer, from a null field or a field with no value, into 0,
            // so the seek bar goes to 0 and nothing throws.
            progress = ViewDataBinding.safeUnbox(progressValue);
        }
        if (progressFieldDirty != 0L) {
            this.progressBar.setProgress(progress);
        }
        if (titleDirty != 0L) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if (subtitleDirty != 0L) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if (subtitleFieldDirty != 0L) {
            // detailText shows the content of subtitleField, while subtitleText shows the plain
            // subtitle string.
            TextViewBindingAdapter.setText(this.detailText, subtitleValue);
        }
        if (titleFieldDirty != 0L) {
            // headerText is driven by the titleField object itself, which is handed to
            // DeveloperActivity.setTextBackground, not by the string it holds.
            DeveloperActivity.setTextBackground(this.headerText, titleField);
        }
    }

    static {
        // Built once per class load and shared by every instance through mapBindings.
        viewsWithIds = new SparseIntArray();
        ActivityBinding.viewsWithIds.put(R.id.rj, 6);
        ActivityBinding.viewsWithIds.put(R.id.or, 7);
        ActivityBinding.viewsWithIds.put(R.id.cj, 8);
        ActivityBinding.viewsWithIds.put(R.id.ck, 9);
        ActivityBinding.viewsWithIds.put(R.id.ci, 10);
        ActivityBinding.viewsWithIds.put(R.id.ch, 11);
        ActivityBinding.viewsWithIds.put(R.id.jc, 12);
        ActivityBinding.viewsWithIds.put(R.id.jh, 13);
        ActivityBinding.viewsWithIds.put(R.id.pe, 14);
        ActivityBinding.viewsWithIds.put(R.id.jb, 15);
        ActivityBinding.viewsWithIds.put(R.id.qi, 16);
    }
}
