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
            final PhotoErrorDialog dialog = new PhotoErrorDialog(context, AccountResource.StyleRes.AccountMDDialog_Compat_Alert);
            View layout = inflater.inflate(AccountResource.LayoutRes2.accountsdk_dialog_photo_error, null);
            layout.findViewById(AccountResource.IdRes2.account_dialog_confirm_btn).setOnClickListener((v) -> {
                dialog.dismiss();
            });

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);

            return dialog;
        }
    }
}
