/*
 * Shows a single toast built from an inflated layout. show applies an optional ToastConfig to the
 * view, and showText is a short form with only text and an optional top icon. Both cancel the
 * toast held in the static field before creating a new one, so each call replaces the previous
 * toast. Before the toast is created, ViewContextHook replaces the view's context through
 * reflection with a wrapper whose application context returns a wrapped WindowManager. That
 * wrapper's addView logs and swallows exceptions instead of letting them propagate.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.wide.framework.widget.LetterSpacingTextView;

import java.lang.reflect.Field;

public abstract class ToastUtil {

  /**
   * Holds only the most recently shown toast, which the next show or showText call cancels.
   */
  private static Toast toast;

  /**
   * Toast元素设置集合
   */
  public static final class ToastConfig {

    public ToastConfig() {
    }

    /**
     * 布局文件ID
     */
    public int layoutRes = -1;
    /**
     * toast 展示时长
     */
    public int duration = Toast.LENGTH_SHORT;
    /**
     * 显示位置 For more information about this, please go to {@link Toast#setGravity(int, int, int)}
     */
    public int gravity;

    /**
     * 显示文字
     */
    public String text;
    /**
     * text 字大小，单位dp
     */
    public Float textSize;
    /**
     * text 粗体
     */
    public Boolean fakeBold;
    /**
     * 字间距
     */
    public Float letterSpacing;

    /**
     * text 上方的图标
     */
    public Drawable icon;
    /**
     * text 与图标的间距，单位px
     */
    public Integer iconPadding;
    /**
     * 去掉显示ICON
     */
    public boolean noIcon = false;

    /**
     * 边距
     */
    public Integer marginLeft;
    /**
     * Each individual side margin applies only when margin is null; a null side keeps the margin
     * from the layout.
     */
    public Integer marginTop;
    public Integer marginRight;
    public Integer marginBottom;
    /**
     * When non-null, this value is applied to all four sides and the four individual margins are
     * ignored.
     */
    public Integer margin;

    /**
     * 最小宽度px
     */
    public int minWidth;
    /**
     * 最小高度px
     */
    public int minHeight;

    /**
     * 背景 视图Background
     */
    public Drawable background;
  }

  public static void show(ToastConfig config) {
    // A null config shows nothing, and any toast already on screen is left as it is.
    if (config == null) {
      return;
    }

    Application application = FrameworkApplication.getApplication();

    // Any layoutRes of zero or below falls back to the default layout. Whichever layout is used
    // must contain tv_toast_framework as a LetterSpacingTextView inside a LinearLayout, or the
    // casts below fail.
    View view = View.inflate(application,
        config.layoutRes > 0 ? config.layoutRes : R.layout.layout_toast_simple_framework, null);
    if (config.background != null) {
      view.setBackgroundDrawable(config.background);
    }
    // A value of zero or below leaves the layout's own minimum size.
    if (config.minWidth > 0) {
      view.setMinimumWidth(config.minWidth);
    }
    if (config.minHeight > 0) {
      view.setMinimumHeight(config.minHeight);
    }
    LetterSpacingTextView tv_textView = view.findViewById(R.id.tv_toast_framework);
    if (config.text != null) {
      tv_textView.setText(config.text);
    }
    if (config.textSize != null) {
      // textSize is taken in dip, not sp or px.
      tv_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.textSize);
    }
    // Only switches bold on; false or null leaves the paint as it was inflated.
    if (config.fakeBold != null && config.fakeBold) {
      tv_textView.getPaint().setFakeBoldText(true);
    }
    if (config.letterSpacing != null) {
      tv_textView.setLetterSpacingEx(config.letterSpacing);
    }
    LinearLayout.LayoutParams tvLayoutParams = (LinearLayout.LayoutParams) tv_textView.getLayoutParams();
    // Example: margin = 8 with marginLeft = 20 gives all four sides 8, and marginLeft is ignored.
    if (config.margin != null) {
      tvLayoutParams.setMargins(config.margin, config.margin, config.margin, config.margin);
    } else {
      if (config.marginLeft != null) {
        tvLayoutParams.leftMargin = config.marginLeft;
      }
      if (config.marginTop != null) {
        tvLayoutParams.topMargin = config.marginTop;
      }
      if (config.marginRight != null) {
        tvLayoutParams.rightMargin = config.marginRight;
      }
      if (config.marginBottom != null) {
        tvLayoutParams.bottomMargin = config.marginBottom;
      }
    }
    // noIcon takes precedence over icon and also resets the padding to 0. Without noIcon, a null
    // icon clears the drawables but leaves the padding as inflated unless iconPadding is given.
    if (config.noIcon) {
      tv_textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      tv_textView.setCompoundDrawablePadding(0);
    } else {
      if (config.icon != null) {
        tv_textView.setCompoundDrawablesWithIntrinsicBounds(null, config.icon, null, null);
      } else {
        tv_textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      }
      if (config.iconPadding != null) {
        tv_textView.setCompoundDrawablePadding(config.iconPadding);
      }
    }

    // Cancelling first ensures that only one toast built by this class is pending at a time.
    if (toast != null) {
      toast.cancel();
      toast = null;
    }
    // The hook runs before the toast is created and given the view, so the wrapped context is
    // already in place when the toast's window is added.
    ViewContextHook.hookContext(view, view.getContext());
    toast = new Toast(application);
    toast.setView(view);
    toast.setDuration(config.duration);
    // A gravity of zero or below falls back to CENTER, and the x and y offsets are always 0.
    if (config.gravity > 0) {
      toast.setGravity(config.gravity, 0, 0);
    } else {
      toast.setGravity(Gravity.CENTER, 0, 0);
    }
    toast.show();
  }

  /**
   * Does nothing if text is null. drawable is a resource id loaded from the application's
   * resources and drawn above the text, and the toast is always short and centered.
   */
  public static void showText(String text, Integer drawable) {
    if (text == null) {
      return;
    }
    View view = View.inflate(FrameworkApplication.getApplication(), R.layout.layout_toast_simple_framework, null);
    TextView tv_textView = view.findViewById(R.id.tv_toast_framework);
    tv_textView.setText(text);
    if ( drawable != null) {
      tv_textView.setCompoundDrawablesWithIntrinsicBounds(null, FrameworkApplication.getApplication().getResources().getDrawable(drawable), null, null);
    }else {
      tv_textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    if (toast != null) {
      toast.cancel();
      toast = null;
    }
    ViewContextHook.hookContext(view, view.getContext());
    toast = new Toast(FrameworkApplication.getApplication());
    toast.setView(view);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * 通过反射替换 View 的 mContext，
   * 使 Toast 取到的 {@link android.view.WindowManager} 为包装后的实现，
   * 在 addView 时捕获 {@link WindowManager.BadTokenException} 等异常
   */
  static final class ViewContextHook {

    /**
     * Replaces View.mContext through reflection. Any failure, such as a missing field or denied
     * access, is printed and ignored, leaving the view's original context in place. A context that
     * is already a ToastContextWrapper is not wrapped a second time.
     */
    public static void hookContext(@NonNull View view, @NonNull Context context) {
      try {
        Field contextField = View.class.getDeclaredField("mContext");
        contextField.setAccessible(true);
        if (context instanceof ToastContextWrapper) {
          contextField.set(view, context);
        } else {
          contextField.set(view, new ToastContextWrapper(context));
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    static final class ToastContextWrapper extends ContextWrapper {

      public ToastContextWrapper(@NonNull Context base) {
        super(base);
      }

      @Override
      public Context getApplicationContext() {
        // Returns a new wrapper around the real application context on each call.
        return new ApplicationContextWrapper(getBaseContext().getApplicationContext());
      }

      final class ApplicationContextWrapper extends ContextWrapper {

        private ApplicationContextWrapper(@NonNull Context base) {
          super(base);
        }

        @Override
        public Object getSystemService(@NonNull String name) {
          // Only the window service is wrapped; every other service name passes straight through.
          if (Context.WINDOW_SERVICE.equals(name)) {
            return new WindowManagerWrapper((WindowManager) getBaseContext().getSystemService(name));
          }
          return super.getSystemService(name);
        }
      }

      final class WindowManagerWrapper implements WindowManager {

        private final WindowManager delegate;

        private WindowManagerWrapper(@NonNull WindowManager delegate) {
          this.delegate = delegate;
        }

        @Override
        public Display getDefaultDisplay() {
          return delegate.getDefaultDisplay();
        }

        @Override
        public void removeViewImmediate(View view) {
          delegate.removeViewImmediate(view);
        }

        @Override
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
          delegate.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        @Override
        public android.graphics.Region getCurrentImeTouchRegion() {
          return delegate.getCurrentImeTouchRegion();
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
          try {
            Debug.debug("WindowManagerWrapper", "WindowManager's addView(view, params) has been hooked.");
            // The system UI visibility is changed only for WindowManager.LayoutParams; other
            // params are passed on unchanged.
            if (params instanceof LayoutParams) {
              ((LayoutParams) params).systemUiVisibility = 5894;
            }
            // A BadTokenException is logged with its message only, and any other Throwable is
            // logged with the exception. In both cases the view is simply not added and nothing is
            // thrown to the caller.
            delegate.addView(view, params);
          } catch (BadTokenException e) {
            Debug.error("WindowManagerWrapper", e.getMessage());
          } catch (Throwable t) {
            Debug.error("WindowManagerWrapper", "[addView]", t);
          }
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
          // Apart from addView and the extra log in removeView, each method forwards directly to
          // the real WindowManager.
          delegate.updateViewLayout(view, params);
        }

        @Override
        public void removeView(View view) {
          LogUtil.debug("WindowManagerWrapper","ToastTextView removeView called");
          delegate.removeView(view);

        }
      }
    }
  }
}
