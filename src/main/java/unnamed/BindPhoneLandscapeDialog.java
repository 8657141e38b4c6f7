/*
 * Dialog that asks about binding a phone in a landscape layout and can show the account's name and
 * circular avatar; a nested builder assembles it. The setters store the title, message, button
 * labels, click listeners and user details. create inflates the layout, copies these values into
 * the views and returns the dialog without showing it. The user block appears only when a name is
 * set. Its avatar is fetched asynchronously and applied when a bitmap arrives.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;

public class BindPhoneLandscapeDialog extends ShowStateDialog {
    public BindPhoneLandscapeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {

        private Context context;
        private String title;
        private String content;
        private String cancelText;
        private String confirmText;
        /**
         * Both flags start true, so a new dialog can be dismissed by the back key and by touching
         * outside.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private View.OnClickListener cancelListener;
        private View.OnClickListener confirmListener;

        private String avatarUrl;
        private String userName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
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
         * Each call inflates a fresh layout and dialog, so one builder can produce several
         * independent dialogs with the same settings.
         */
        public BindPhoneLandscapeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final BindPhoneLandscapeDialog dialog = new BindPhoneLandscapeDialog(context, R.style.AccountMDDialog_Compat_Alert);
            View layout = inflater.inflate(R.layout.accountsdk_lanscape_bindphone_dialog_layout, null);
            dialog.setContentView(layout);
            // Removes the theme's window background so only the inflated layout is drawn.
            if(dialog.getWindow() != null){
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            TextView titleView = layout.findViewById(R.id.tv_dialog_title);
            titleView.setText(title);

            TextView tvContent = layout.findViewById(R.id.tv_dialog_content);
            tvContent.setText(content);

            TextView cancelView = layout.findViewById(R.id.tv_dialog_cancel);
            cancelView.setText(cancelText);
            // The buttons only run the supplied listeners and nothing here dismisses the dialog,
            // so a listener must call dismiss itself if the dialog should close.
            cancelView.setOnClickListener(cancelListener);

            TextView confirmView = layout.findViewById(R.id.tv_dialog_confirm);
            confirmView.setText(confirmText);
            confirmView.setOnClickListener(confirmListener);

            LinearLayout llUser = layout.findViewById(R.id.iv_dialog_user);
            // An empty or null user name hides the user block, and the avatar URL is then ignored.
            if (TextUtils.isEmpty(userName)) {
                llUser.setVisibility(View.GONE);
            } else {
                llUser.setVisibility(View.VISIBLE);
                TextView tvUserName = layout.findViewById(R.id.tv_dialog_name);
                tvUserName.setText(userName);
                final ImageView avatarView = layout.findViewById(R.id.iv_dialog_avatar);
                // A null or malformed avatarUrl makes the URL constructor throw. The exception is
                // swallowed, so the avatar view keeps its layout default while the name still
                // shows.
                try {
                    CircleAvatarUtils.loadBitmapAsync(new URL(avatarUrl), new CircleAvatarUtils.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bmp, String avatarUrl) {
                            // A null bitmap from a failed load leaves the avatar unchanged;
                            // otherwise the bitmap is turned into a circle drawable for this
                            // context.
                            if (bmp != null) {
                                avatarView.setImageDrawable(CircleAvatarUtils.toCircleDrawable(context, bmp));
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }


            // The dialog flags are applied after the views are filled, and the caller is
            // responsible for calling show.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);

            return dialog;
        }

    }
}
