/*
 * Login prompt dialog assembled by a nested builder. The setters record the message, button labels
 * and click listeners. create inflates the layout, fills the content text and the two buttons, and
 * returns the dialog unshown. Nothing is validated, so an unset text shows as empty and an unset
 * listener leaves its button without a click handler.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class LoginDialog extends ShowStateDialog {
    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {

        private Context context;
        private String content;
        private String cancelText;
        private String confirmText;
        /**
         * These defaults let the dialog be cancelled by the back key and by an outside touch
         * unless setCanceledOnTouchOutside(false) is called.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private View.OnClickListener cancelListener;
        private View.OnClickListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        /**
         * Every call builds a new dialog from the current builder values, so later setter calls
         * affect only dialogs created afterwards.
         */
        public LoginDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LoginDialog dialog = new LoginDialog(context, R.style.AccountMDDialog_Compat_Alert);
            View layout = inflater.inflate(R.layout.accountsdk_login_dialog_layout, null);
            TextView tvContent = layout.findViewById(R.id.tv_dialog_content);
            tvContent.setText(content);

            TextView cancelView = layout.findViewById(R.id.tv_dialog_cancel);
            cancelView.setText(cancelText);
            // A click only runs the given listener and create attaches no dismiss, so a listener
            // meant to close the dialog must call dismiss itself.
            cancelView.setOnClickListener(cancelListener);

            TextView confirmView = layout.findViewById(R.id.tv_dialog_confirm);
            confirmView.setText(confirmText);
            confirmView.setOnClickListener(confirmListener);

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // The content view is set after the views are wired, and the caller is responsible for
            // showing the dialog.
            dialog.setContentView(layout);

            return dialog;
        }

    }
}
