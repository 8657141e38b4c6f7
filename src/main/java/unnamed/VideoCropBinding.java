/*
 * Binds a video crop layout that has no variables or expressions. The constructor captures eight
 * views through mapBindings and exposes seven of them as public fields, keeping the root private.
 * The dirty-flag methods only let the framework run one empty bind after construction.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.wide.R;
import com.renvozo.wide.videotool.ui.croprect.wideget.CropMaskView;
import com.renvozo.wide.videotool.ui.videocrop.widget.TextureCropView;
import com.renvozo.wide.videotool.ui.videocrop.widget.VideoContainerLayout;

/**
 * DataBinding
 */
public class VideoCropBinding extends ViewDataBinding {

  //获取 view 和 id 映射
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Seven ids map to slots 1 through 7. Slot 0 is the root, found by its tag instead.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final VideoContainerLayout videoContainer;
  public final LinearLayout buttonBar;
  public final CropMaskView cropMask;
  @NonNull
  private final RelativeLayout root;
  public final TextureCropView textureCrop;
  public final TextView startText;
  public final TextView endText;
  public final ImageView closeIcon;
  private long dirtyFlags = -1;

  /**
   * view id 与 bindings 下标的映射
   */
  static {
    sViewsWithIds.put(R.id.d5, 1);
    sViewsWithIds.put(R.id.no, 2);
    sViewsWithIds.put(R.id.jr, 3);
    sViewsWithIds.put(R.id.iu, 4);
    sViewsWithIds.put(R.id.ol, 5);
    sViewsWithIds.put(R.id.qh, 6);
    sViewsWithIds.put(R.id.q3, 7);
  }

  /**
   * DataBinding 生成类 父类的构造方法
   */
  public VideoCropBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // 8 is the size of the bindings array, one slot per index 0 through 7, and each cast below
    // must match the view at that slot.
    final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes,
        sViewsWithIds);
    this.videoContainer = (VideoContainerLayout) bindings[1];
    this.buttonBar = (LinearLayout) bindings[4];
    this.cropMask = (CropMaskView) bindings[3];
    this.root = (RelativeLayout) bindings[0];
    // Only the root is cleared of its tag, because it is the only view located by tag rather than
    // by id.
    this.root.setTag(null);
    this.textureCrop = (TextureCropView) bindings[2];
    this.startText = (TextView) bindings[5];
    this.endText = (TextView) bindings[7];
    this.closeIcon = (ImageView) bindings[6];
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
      // 0x1 is the only bit this class uses. It stays set until executeBindings runs, so
      // hasPendingBindings reports true until then.
      dirtyFlags = 0x1L;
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

  /**
   * 执行绑定，清除脏标记
   */
  @Override
  protected void executeBindings() {
    // Only clears the flag, since there are no expressions to push into the views.
    synchronized (this) {
      //当前脏的标记位
      long dirtyFlags = this.dirtyFlags;
      //重新赋值为0
      this.dirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
    // No observable field is registered, because super was passed 0, so this always declines to
    // rebind.
    return false;
  }

}
