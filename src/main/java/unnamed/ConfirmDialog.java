/*
 * Builds a dialog from the common layout, whose confirm button only dismisses it; the width comes
 * from ShowStateDialog.setContentView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ConfirmDialog extends ShowStateDialog {
    public ConfirmDialog(Context context, int i) {
        super(context, i);
    }

    /**
     * Both flags start as true and have no setters here, so every dialog from create() can be
     * cancelled by back press and by touching outside.
     */
    public static class Builder {
        private Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public ConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(this.context, R.style.AccountMDDialog_Compat_Alert);
            View layout = inflater.inflate(R.layout.accountsdk_dialog_common_layout, null);
            View btnConfirm = layout.findViewById(R.id.account_dialog_confirm_btn);
            // The listener captures the final dialog, so the button closes the same instance that
            // create() returns.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // This one-argument call goes through ShowStateDialog's override, which sizes the view
            // to 90% of the screen width.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
