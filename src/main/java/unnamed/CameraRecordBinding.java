/*
 * Binds a camera recording layout to four values: an int mode, a boolean mirrored flag, and two
 * ObservableFields holding a Float scale and an MtLrcEntity. The constructor pulls every view out
 * of the inflated tree once through mapBindings, and invalidateAll then schedules a first full
 * bind. Each setter stores its value, sets one bit in dirtyFlags and requests a rebind. Changes
 * made inside the two observable fields arrive through onFieldChange and set the same bits.
 * executeBindings later consumes the bits and passes only the affected values to
 * CameraBindingAdapters.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.wide.R;
import com.renvozo.wide.framework.model.MtLrcEntity;
import com.renvozo.wide.videotool.component.filter.FilterLayout;
import com.renvozo.wide.videotool.ui.camera.widget.RatioMaskView;
import com.renvozo.wide.videotool.ui.camera.widget.RecordButton;
import com.renvozo.wide.videotool.ui.camera.widget.TakeVideoBarView;

public class CameraRecordBinding extends ViewDataBinding {

  //获取 view 和 id 映射
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps ten layout ids to slots 10 through 19 of the bindings array. Slots 0 through 9 hold the
   * views that carry binding expressions, and the constructor clears the tag on each of them.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final ConstraintLayout rootLayout;
  public final FrameLayout previewContainer;
  public final FilterLayout filterLayout;
  public final ImageView flashButton;
  public final ImageView switchCameraButton;
  public final ImageView ratioButton;
  public final ImageView beautyButton;
  public final ImageView musicButton;
  public final ImageView closeButton;
  public final LinearLayout controlsLayout;
  public final RecordButton recordButton;
  public final RatioMaskView ratioMask;
  public final TextView timeText;
  public final TextView durationText;
  public final TextView hintText;
  public final TextView modeText;
  public final TextView leftText;
  public final TextView rightText;
  public final TakeVideoBarView takeVideoBar;
  @Nullable
  private ObservableField<Float> scaleField;
  @Nullable
  private ObservableField<MtLrcEntity> lrcField;
  @Nullable
  private int mode;
  @Nullable
  private boolean mirrored;
  @NonNull
  private final ConstraintLayout bottomBar;
  /**
   * Bit layout: 0x1 is scale, 0x2 is lrc, 0x4 is mode, 0x8 is mirrored and 0x10 is a full
   * invalidation. It starts at -1, with every bit set, until the constructor's invalidateAll
   * narrows it to 0x10.
   */
  private long dirtyFlags = -1;

  static {
    sViewsWithIds.put(R.id.cl_topbar_camera_videotool, 10);
    sViewsWithIds.put(R.id.iv_import_camera_videotool, 11);
    sViewsWithIds.put(R.id.iv_filter_camera_videotool, 12);
    sViewsWithIds.put(R.id.iv_switch_camera_videotool, 13);
    sViewsWithIds.put(R.id.iv_back_camera_videotool, 14);
    sViewsWithIds.put(R.id.rmv_mask_camera_videotool, 15);
    sViewsWithIds.put(R.id.fl_filter_camera_videotool, 16);
    sViewsWithIds.put(R.id.fl_bottombar_camera_videotool, 17);
    sViewsWithIds.put(R.id.record_btn_camera_videotool, 18);
    sViewsWithIds.put(R.id.ll_speed_layout_camera_videotool, 19);
  }

  public CameraRecordBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // The 2 is the number of observable local fields, matching registration slots 0 and 1 used by
    // setScale and setLrc.
    super(bindingComponent, root, 2);
    // 20 is the size of the bindings array, one slot per view index 0 through 19, and each cast
    // below must match the view type at that slot.
    final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes,
        sViewsWithIds);
    this.rootLayout = (ConstraintLayout) bindings[10];
    this.previewContainer = (FrameLayout) bindings[17];
    this.filterLayout = (FilterLayout) bindings[16];
    this.flashButton = (ImageView) bindings[11];
    this.switchCameraButton = (ImageView) bindings[6];
    // The tag let mapBindings locate this view; it is cleared once the view is captured.
    this.switchCameraButton.setTag(null);
    this.ratioButton = (ImageView) bindings[13];
    this.beautyButton = (ImageView) bindings[12];
    this.musicButton = (ImageView) bindings[1];
    this.musicButton.setTag(null);
    this.closeButton = (ImageView) bindings[14];
    this.controlsLayout = (LinearLayout) bindings[19];
    this.bottomBar = (ConstraintLayout) bindings[0];
    this.bottomBar.setTag(null);
    this.recordButton = (RecordButton) bindings[18];
    this.ratioMask = (RatioMaskView) bindings[15];
    this.timeText = (TextView) bindings[2];
    this.timeText.setTag(null);
    this.durationText = (TextView) bindings[3];
    this.durationText.setTag(null);
    this.hintText = (TextView) bindings[5];
    this.hintText.setTag(null);
    this.modeText = (TextView) bindings[9];
    this.modeText.setTag(null);
    this.leftText = (TextView) bindings[7];
    this.leftText.setTag(null);
    this.rightText = (TextView) bindings[8];
    this.rightText.setTag(null);
    this.takeVideoBar = (TakeVideoBarView) bindings[4];
    this.takeVideoBar.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * 标记全部属性为脏并请求重新绑定
   */
  public void invalidateAll() {
    synchronized (this) {
      // The single bit 0x10 is enough because every mask in executeBindings (0x11, 0x12 and 0x1c)
      // includes it, so every adapter call runs on the next bind.
      dirtyFlags = 0x10L;
    }
    requestRebind();
  }

  /**
   * 是否有待执行的绑定
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public int getMode() {
    return mode;
  }

  public boolean getMirrored() {
    return mirrored;
  }

  @Nullable
  public ObservableField<Float> getScale() {
    return scaleField;
  }

  @Nullable
  public ObservableField<MtLrcEntity> getLrc() {
    return lrcField;
  }

  /**
   * Bit 0x4 falls only in mask 0x1c, so the next bind re-runs just the record-state updates on
   * switchCameraButton and hintText and leaves the scale and lrc views alone.
   */
  public void setMode(int Mode) {
    this.mode = Mode;
    synchronized (this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }

  /**
   * Bit 0x8 also falls only in mask 0x1c, so mode and the mirrored flag are always pushed together
   * to the same two views.
   */
  public void setMirrored(boolean Mirrored) {
    this.mirrored = Mirrored;
    synchronized (this) {
      dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  public void setScale(@Nullable ObservableField<Float> Scale) {
    // Moves the listener from the previously held field to the new one, so later set() calls on it
    // reach onFieldChange with localFieldId 0; passing null only drops the old listener.
    updateRegistration(0, Scale);
    this.scaleField = Scale;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }

  public void setLrc(@Nullable ObservableField<MtLrcEntity> Lrc) {
    // Registration slot 1 is what onFieldChange uses to route lrc content changes to onLrcChanged.
    updateRegistration(1, Lrc);
    this.lrcField = Lrc;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(9);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
    // localFieldId is the slot given to updateRegistration, 0 for scale and 1 for lrc; any other
    // slot returns false, so no rebind follows.
    switch (localFieldId) {
      case 0:
        return onScaleChanged((ObservableField<Float>) variable, variableId);
      case 1:
        return onLrcChanged((ObservableField<MtLrcEntity>) variable, variableId);
    }
    return false;
  }

  private boolean onScaleChanged(ObservableField<Float> Scale, int variableId) {
    switch (variableId) {
      // Only variableId 0 marks the scale bit. Returning true makes the base class schedule a
      // rebind, while returning false drops the notification.
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  private boolean onLrcChanged(ObservableField<MtLrcEntity> Lrc, int variableId) {
    switch (variableId) {
      // Same rule as for scale: only variableId 0 sets the lrc bit 0x2 and triggers a rebind.
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * 刷新属性执行
   */
  @Override
  protected void executeBindings() {
    // The flags are copied and cleared under the lock, so a setter running while this bind
    // proceeds sets fresh bits for the next pass instead of having them erased.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    int valueMode = this.mode;
    boolean valueMirrored = this.mirrored;
    Float scaleFieldGet = null;
    ObservableField<Float> scaleField = this.scaleField;
    MtLrcEntity lrcFieldGet = null;
    ObservableField<MtLrcEntity> lrcField = this.lrcField;

    // Scale is read only when its own bit or the full-invalidation bit is set. If the field itself
    // is null, scaleFieldGet stays null and null is what the adapters below receive.
    if ((dirtyFlags & 0x11L) != 0) {

      if (scaleField != null) {
        // read scale.get()
        scaleFieldGet = scaleField.get();
      }
    }
    if ((dirtyFlags & 0x12L) != 0) {

      if (lrcField != null) {
        // read lrc.get()
        lrcFieldGet = lrcField.get();
      }
    }
    // Example: after setMirrored(true) the flags are 0x8. 0x8 & 0x1c is nonzero, so this block
    // runs, while 0x8 & 0x11 and 0x8 & 0x12 are zero, so the scale and lrc blocks are skipped.
    if ((dirtyFlags & 0x1cL) != 0) {
      CameraBindingAdapters.updateRecordStateView(this.switchCameraButton, valueMode, valueMirrored);
      CameraBindingAdapters.updateRecordStateView(this.hintText, valueMode, valueMirrored);
    }
    if ((dirtyFlags & 0x11L) != 0) {
      CameraBindingAdapters.setSpeedText(this.musicButton, scaleFieldGet);
      // The three text views receive the same scale value, each compared with its own constant:
      // 0.25, 1.0 and 3.0.
      CameraBindingAdapters.setSelectedIfEqual(this.modeText, scaleFieldGet, 0.25f);
      CameraBindingAdapters.setSelectedIfEqual(this.leftText, scaleFieldGet, 1.0f);
      CameraBindingAdapters.setSelectedIfEqual(this.rightText, scaleFieldGet, 3.0f);
      CameraBindingAdapters.setVideoRate(this.takeVideoBar, scaleFieldGet);
    }
    if ((dirtyFlags & 0x12L) != 0) {
      // Both text views get the same lrc entity, possibly null, and differ only in the final
      // boolean argument.
      CameraBindingAdapters.setLrcText(this.timeText, lrcFieldGet, false);
      CameraBindingAdapters.setLrcText(this.durationText, lrcFieldGet, true);
    }
  }

}
