/*
 * Centered, fixed-size loading dialog whose show and dismiss can be called repeatedly without
 * throwing; the Builder sets the cancel behaviour, inflates the loading layout and sizes the
 * window.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void show() {
        // Skips the call when the dialog is already showing, and catches any Throwable, printing
        // it instead of throwing.
        try {
            if (!isShowing()) {
                super.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void dismiss() {
        // Same pattern: dismissing a hidden dialog does nothing, and failures are printed instead
        // of thrown.
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        /**
         * By default, touching outside does not cancel the dialog (false), while back-press cancel
         * is allowed (true).
         */
        private boolean canceledOnTouchOutside;
        private boolean cancelable = true;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LoadingDialog dialog = new LoadingDialog(context, R.style.accountsdk_dialog);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            View layout = inflater.inflate(R.layout.accountsdk_loading_layout, null);
            dialog.setContentView(layout);
            // The window is fixed at 153 by 101 dp, converted through DeviceUtils.dip2px, and
            // centered.
            WindowManager.LayoutParams layoutParam = dialog.getWindow().getAttributes();
            layoutParam.dimAmount = 0.0f;   // 引用时去掉背景暗色
            layoutParam.width = DeviceUtils.dip2px(153.0f);
            layoutParam.height = DeviceUtils.dip2px(101.0f);
            dialog.getWindow().setAttributes(layoutParam);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // The dim flag is set, but dimAmount was set to 0 above, so the content behind the
            // dialog is not visibly darkened.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            return dialog;
        }
    }
}
