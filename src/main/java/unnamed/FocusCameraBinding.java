/*
 * Binds a camera preview layout that has no variables. The constructor captures the root, the
 * camera layout and the focus view through mapBindings, and the binding methods only set and clear
 * one dirty bit.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.wide.R;
import com.renvozo.wide.videotool.ui.camera.widget.FocusView;

/**
 * DataBinding
 */
public class FocusCameraBinding extends ViewDataBinding {

  //获取 view 和 id 映射
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps two ids to slots 1 and 2. Slot 0 is the root, located by its tag.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final FocusView focusView;
  public final MTCameraLayout cameraLayout;
  @NonNull
  private final android.support.constraint.ConstraintLayout root;
  /**
   * Starts at -1 until invalidateAll narrows it to 0x1, which is the only bit this class ever
   * sets.
   */
  private long dirtyFlags = -1;

  /**
   * view id 与 bindings 下标的映射
   */
  static {
    sViewsWithIds.put(R.id.mtcl_preview_camera_videotool, 1);
    sViewsWithIds.put(R.id.fv_preview_camera_videotool, 2);
  }

  /**
   * DataBinding 生成类 父类的构造方法
   */
  public FocusCameraBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Zero observable fields, so nothing is ever registered, and onFieldChange returning false is
    // never acted on.
    super(bindingComponent, root, 0);
    // 3 is the array size covering slots 0 through 2.
    final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes,
        sViewsWithIds);
    //找到了focusView
    this.focusView = (FocusView) bindings[2];
    //找到 root
    this.root = (android.support.constraint.ConstraintLayout) bindings[0];
    // The root was found by its tag, which is cleared once the view is captured.
    this.root.setTag(null);
    //找到 cameraLayout
    this.cameraLayout = (MTCameraLayout) bindings[1];
    //设置 root
    setRootTag(root);
    //表示 数据 与 View 的映射已经完成走了，开始走刷新的流程
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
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
    // Only clears the flag and updates no view. After the first pass, hasPendingBindings reports
    // false until invalidateAll is called again.
    synchronized (this) {
      //当前脏的标记位
      long dirtyFlags = this.dirtyFlags;
      //重新赋值为0
      this.dirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
    return false;
  }

}
