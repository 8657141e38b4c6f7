/*
 * Binds a list screen's two Boolean variables to view visibility: progressVisible shows or removes
 * the progress bar, and listHidden removes or shows the RecyclerView. Each setter stores its
 * value, sets one dirty bit and requests a rebind. executeBindings then changes only the view
 * whose variable changed, or both views after invalidateAll.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renvozo.wide.R;

/**
 * DataBinding
 */
public class ProgressListBinding extends ViewDataBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Two ids map to slots 3 and 4, which hold the container and the image. Slots 0 through 2 are
   * found by tag.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final ProgressBar progressBar;
  public final ImageView image;
  public final RecyclerView recyclerView;
  public final RelativeLayout container;
  @Nullable
  private Boolean progressVisible;
  @Nullable
  private Boolean listHidden;
  @NonNull
  private final RelativeLayout root;
  /**
   * Bit layout: 0x1 is progressVisible, 0x2 is listHidden and 0x4 is a full invalidation. Starts
   * at -1 until the constructor's invalidateAll narrows it to 0x4.
   */
  private long dirtyFlags = -1;

  static {
    sViewsWithIds.put(R.id.s9, 3);
    sViewsWithIds.put(R.id.s5, 4);
  }

  public ProgressListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes,
        sViewsWithIds);
    this.root = (RelativeLayout) bindings[0];
    this.root.setTag(null);
    this.progressBar = (ProgressBar) bindings[2];
    this.progressBar.setTag(null);
    this.image = (ImageView) bindings[4];
    this.recyclerView = (RecyclerView) bindings[1];
    this.recyclerView.setTag(null);
    this.container = (RelativeLayout) bindings[3];
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
      // 0x4 lies in both masks 0x5 and 0x6, so both visibilities are recomputed on the next bind.
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * 设置进度条是否显示
   */
  public void setProgressVisible(@Nullable Boolean ProgressVisible) {
    // Null is accepted. safeUnbox later treats it as false, so the progress bar becomes GONE.
    this.progressVisible = ProgressVisible;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }

  /**
   * Null is accepted and treated as false, which leaves the RecyclerView VISIBLE.
   */
  public void setListHidden(@Nullable Boolean ListHidden) {
    this.listHidden = ListHidden;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
    // The constructor passes 0 observable fields to super, so no field change is ever registered
    // here.
    return false;
  }

  @Override
  protected void executeBindings() {
    // The flags are taken and reset under the lock, so setters called during this pass queue their
    // bits for the next pass.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    int visibilityRecyclerView = 0;
    Boolean progressVisible = this.progressVisible;
    Boolean listHidden = this.listHidden;
    boolean listHiddenBoolean = false;
    int visibilityProgressVisible = 0;
    boolean progressVisibleBoolean = false;

    if ((dirtyFlags & 0x5L) != 0) {
      // safeUnbox maps null to false, so an unset progressVisible hides the bar instead of
      // throwing on unboxing.
      progressVisibleBoolean = ViewDataBinding.safeUnbox(progressVisible);

      if ((dirtyFlags & 0x5L) != 0) {
        if (progressVisibleBoolean) {
          dirtyFlags |= 0x40L;
        } else {
          dirtyFlags |= 0x20L;
        }
      }

      // progressVisible 为 true 时显示进度条
      visibilityProgressVisible = progressVisibleBoolean ? View.VISIBLE : View.GONE;
    }

    // Example: setListHidden(true) leaves the flags at 0x2. 0x2 & 0x6 is nonzero, so the list
    // becomes GONE, while 0x2 & 0x5 is zero, so the progress bar's visibility is not touched.
    if ((dirtyFlags & 0x6L) != 0) {
      listHiddenBoolean = ViewDataBinding.safeUnbox(listHidden);

      if ((dirtyFlags & 0x6L) != 0) {
        if (listHiddenBoolean) {
          dirtyFlags |= 0x10L;
        } else {
          dirtyFlags |= 0x8L;
        }
      }

      // listHidden 为 true 时隐藏列表
      visibilityRecyclerView = listHiddenBoolean ? View.GONE : View.VISIBLE;
    }
    // Visibility is applied under the same mask it was computed under, so a view whose variable
    // did not change keeps whatever visibility it already had.
    if ((dirtyFlags & 0x5L) != 0) {
      // progressBar visibility
      this.progressBar.setVisibility(visibilityProgressVisible);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      // recyclerView visibility
      this.recyclerView.setVisibility(visibilityRecyclerView);
    }
  }

}
