/*
 * Data binding for the video edit screen: the constructor maps the layout's views into fields, and
 * executeBindings pushes two inputs onto them. The nullable Boolean enabled, set through
 * setEnabled, swaps visibility between the video container and the progress bar. The observable
 * lyric entity field, set through setLrcEntityField and watched for changes, supplies the title
 * and subtitle text through the lyric text adapter. Setters and change callbacks only set bits in
 * dirtyFlags under the object lock and request a rebind. executeBindings then takes and clears
 * those bits and updates only the views whose inputs changed.
 */
package unnamed;

import android.databinding.ObservableField;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.wide.R;
import com.renvozo.wide.framework.model.MtLrcEntity;
import com.renvozo.wide.videotool.component.filter.FilterLayout;
import com.renvozo.wide.videotool.ui.videocrop.crop.ChooseVideoSectionBar;
import com.renvozo.wide.videotool.ui.videocrop.ratemode.VideoRateBar;
import com.renvozo.wide.videotool.ui.videocrop.widget.VideoContainerLayout;

public class VideoEditBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final VideoContainerLayout videoContainer;
    @NonNull
    public final FilterLayout filterLayout;
    @NonNull
    public final ImageView leftButton;
    @NonNull
    public final ImageView rightButton;
    @NonNull
    public final TextView durationText;
    @NonNull
    public final ImageView playButton;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final VideoRateBar rateBar;
    @NonNull
    public final ConstraintLayout controlsLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final ChooseVideoSectionBar sectionBar;
    @Nullable
    private Boolean enabled;
    @Nullable
    private ObservableField<MtLrcEntity> lrcEntityField;
    /**
     * Bit 0x1 means the lyric field or its value changed, 0x2 means enabled changed, and 0x4 is
     * set by invalidateAll to force everything. Starting at -1 sets every bit, so a binding is
     * pending from construction.
     */
    private long dirtyFlags = -1;

    static {
        // Maps view ids that carry no binding expression to binding slots 5 to 13; slots 0 to 4
        // come from the layout's binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.o7, 5);
        sViewsWithIds.put(R.id.gf, 6);
        sViewsWithIds.put(R.id.h7, 7);
        sViewsWithIds.put(R.id.ht, 8);
        sViewsWithIds.put(R.id.h8, 9);
        sViewsWithIds.put(R.id.lc, 10);
        sViewsWithIds.put(R.id.d9, 11);
        sViewsWithIds.put(R.id.eo, 12);
        sViewsWithIds.put(R.id.s3, 13);
    }

    public VideoEditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument 1 reserves one observable slot, local field id 0, which is used for
        // the lyric field.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.container = (FrameLayout) bindings[11];
        this.videoContainer = (VideoContainerLayout) bindings[1];
        // Views found through binding tags get their tag cleared after mapping.
        this.videoContainer.setTag(null);
        this.filterLayout = (FilterLayout) bindings[12];
        this.leftButton = (ImageView) bindings[6];
        this.rightButton = (ImageView) bindings[7];
        this.durationText = (TextView) bindings[9];
        this.playButton = (ImageView) bindings[8];
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rateBar = (VideoRateBar) bindings[10];
        this.controlsLayout = (ConstraintLayout) bindings[5];
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[4];
        this.subtitleText.setTag(null);
        this.sectionBar = (ChooseVideoSectionBar) bindings[13];
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public void invalidateAll() {
        synchronized (this) {
            // This replaces the bits rather than ORing them. 0x4 falls inside both the 0x6 and 0x5
            // masks, so the next executeBindings refreshes visibility and both texts.
            this.dirtyFlags = 0x4L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onLrcEntityChanged((ObservableField<MtLrcEntity>) object, fieldId);
        }
        return false;
    }
    private boolean onLrcEntityChanged(ObservableField<MtLrcEntity> lrcEntityField, int fieldId) {
        switch (fieldId) {
            // Only field id 0, the id observables use for a whole-value change, marks the text
            // dirty; any other id returns false and triggers no rebind.
            case 0 :
                synchronized (this) {
                    this.dirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means that changes made while views are updated
            // set fresh bits and schedule another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Boolean enabled = this.enabled;
        boolean enabledUnboxed = false;
        int enabledViewVISIBLEEnabledViewGONE = 0;
        int enabledViewGONEEnabledViewVISIBLE = 0;
        ObservableField<MtLrcEntity> lrcEntityField = this.lrcEntityField;
        MtLrcEntity lrcEntityFieldGet = null;

        if ((dirtyFlags & 0x6L) != 0) {



            // read enabled
            enabledUnboxed = ViewDataBinding.safeUnbox(enabled);
            if ((dirtyFlags & 0x6L) != 0) {
                if (enabledUnboxed) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                }
            }

            // read enabled ? View.VISIBLE : View.GONE
            enabledViewVISIBLEEnabledViewGONE = enabledUnboxed ? View.VISIBLE : View.GONE;
            // read enabled ? View.GONE : View.VISIBLE
            enabledViewGONEEnabledViewVISIBLE = enabledUnboxed ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x5L) != 0) {

            if (lrcEntityField != null) {
                // read lrcEntity.get()
                lrcEntityFieldGet = lrcEntityField.get();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // For example, setEnabled(true) sets 0x2, so the 0x6 test passes: the video container
            // becomes GONE and the progress bar VISIBLE. The 0x5 test fails, so both texts are
            // left as they were.
            this.videoContainer.setVisibility(enabledViewGONEEnabledViewVISIBLE);
            this.progressBar.setVisibility(enabledViewVISIBLEEnabledViewGONE);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Both text views receive the same entity, null when the field or its value is null.
            // They differ only in the last argument, false for the title and true for the
            // subtitle.
            CameraBindingAdapters.setLrcText(this.titleText, lrcEntityFieldGet, false);
            CameraBindingAdapters.setLrcText(this.subtitleText, lrcEntityFieldGet, true);
        }
    }
    public void setEnabled(@Nullable Boolean enabled) {
        this.enabled = enabled;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setLrcEntityField(@Nullable ObservableField<MtLrcEntity> lrcEntityField) {
        // Unregisters any previously watched field and watches this one under local id 0, so later
        // set calls on it reach onFieldChange.
        updateRegistration(0, lrcEntityField);
        this.lrcEntityField = lrcEntityField;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(9);
        super.requestRebind();
    }
}
