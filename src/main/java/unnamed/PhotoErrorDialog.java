/*
 * Photo error dialog with a single confirm button that closes it. Its builder takes only a
 * context, and create inflates the layout, wires the button and returns the dialog unshown.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class PhotoErrorDialog extends ShowStateDialog {
    public PhotoErrorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {

        private Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;


        public Builder(Context context) {
            this.context = context;
        }

        public PhotoErrorDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PhotoErrorDialog dialog = new PhotoErrorDialog(context, R.style.AccountMDDialog_Compat_Alert);
            View layout = inflater.inflate(R.layout.accountsdk_dialog_photo_error, null);
            // The lambda captures the final dialog variable, so the button dismisses the same
            // instance being built.
            layout.findViewById(R.id.account_dialog_confirm_btn).setOnClickListener((v) -> {
                dialog.dismiss();
            });

            // Both flags stay true, so the back key and outside touches also close the dialog.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);

            return dialog;
        }
    }
}
