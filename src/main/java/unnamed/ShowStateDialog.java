package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * Dialog that can fake its showing state through the private framework field "mShowing".
 */
public class ShowStateDialog extends Dialog {
    private boolean manualShowing;

    public ShowStateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(View view) {
        // Width is 90% of screen width, e.g. 1080 px gives 972 px; height wraps the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (((float) DeviceUtils
                .getScreenWidth(getContext()))
                * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setContentView(view, layoutParams);
    }

    /**
     * Sets the dialog's internal showing flag to the opposite of the given state via reflection.
     * {@link #dismiss()} resets it when it was set to true.
     *
     * @param showState true to mark the dialog as not showing
     */
    public void setManualShowing(boolean showState) {
        manualShowing = showState;
        try {
            ClassLoader loader = getClass().getClassLoader();
            Class clazz = loader.loadClass(Dialog.class.getName());
            Field f1 = clazz.getDeclaredField("mShowing");
            f1.setAccessible(true);
            // The field is written as the inverse of showState, so passing true makes isShowing()
            // report false.
            f1.set(this, !showState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores mShowing to true after a dismiss that followed setManualShowing(true).
        if (manualShowing) {
            setManualShowing(false);
        }
    }
}
