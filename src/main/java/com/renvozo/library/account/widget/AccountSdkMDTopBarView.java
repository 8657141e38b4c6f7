/*
 * Material-style top bar that inflates its own layout into this RelativeLayout and exposes a left
 * button, a right button, a title and a right-hand text action. The constructor applies XML
 * attributes first and then any positive values from AccountSdkSettings, so those settings
 * override the XML. Callers attach click listeners, toggle the right button and set the title,
 * while setRightTitle shows, hides and colours the right-hand text and records in a static flag
 * whether the dark colour was chosen.
 */
package com.renvozo.library.account.widget;

import com.renvozo.wide.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.account.util.AccountSdkLog;

import unnamed.R.color;
import unnamed.R.id;
import unnamed.R.layout;
import unnamed.R.styleable;
import unnamed.AccountSdkSettings;
import unnamed.ResourceUtils;
import unnamed.DeviceUtils;

@SuppressWarnings("ALL")
public class AccountSdkMDTopBarView extends RelativeLayout {
    /**
     * Static, so it is shared by every bar and reflects only the latest setRightTitle call on any
     * of them.
     */
    public static boolean rightTitleEmphasized;
    public static final int leftButtonId = R.id.top_bar_left_v;
    public static final int rightButtonId = R.id.top_bar_right_v;
    public static final int rightTitleId = R.id.top_bar_right_title;
    public static final int titleId = R.id.top_bar_title;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleView;
    private TextView rightTitleView;

    public AccountSdkMDTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout to this bar, so the lookups below
        // search its children.
        View inflater = View.inflate(context, R.layout.accountsdk_mtrl_top_layout, this);
        leftButton = (ImageButton) inflater.findViewById(leftButtonId);
        rightButton = (ImageButton) inflater.findViewById(rightButtonId);
        // titleView is bound to the view with id top_bar_right_title and rightTitleView to
        // top_bar_title, so setTitle and the XML title write to top_bar_right_title.
        titleView = (TextView) inflater.findViewById(rightTitleId);
        rightTitleView = (TextView) inflater.findViewById(titleId);
        View mLine = inflater.findViewById(R.id.top_bar_line);
        //5.0以下 显示灰线
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mLine.setVisibility(View.VISIBLE);
        }

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountSdkMDTopBarView);
            // A missing image attribute comes back as -1, which the > -1 checks below treat as
            // absent.
            int leftImage = a.getResourceId(R.styleable.AccountSdkMDTopBarView_account_md_left_image_src, -1);
            int rightImage = a.getResourceId(R.styleable.AccountSdkMDTopBarView_account_md_right_image_src, -1);
            String title = a.getString(R.styleable.AccountSdkMDTopBarView_account_md_title);
            // The size is used only together with a non-empty title; the pixel value is passed
            // through DeviceUtils.pxToDp and set in DIP units.
            int mTextSize = a.getDimensionPixelSize(R.styleable.AccountSdkMDTopBarView_account_md_label_text_size, -1);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                if (mTextSize != -1) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.pxToDp(context, mTextSize));
                }
            }
            if (leftImage > -1) {
                leftButton.setImageResource(leftImage);
            }
            if (rightImage > -1) {
                // Without a right image attribute the button keeps the visibility given in the
                // layout.
                rightButton.setVisibility(VISIBLE);
                rightButton.setImageResource(rightImage);
            }
            a.recycle();
        }


        // A positive value is passed to setImageResource as a drawable resource id and replaces
        // any left image set from XML.
        if (AccountSdkSettings.getSmsCodeLength() > 0) {
            leftButton.setImageResource(AccountSdkSettings.getSmsCodeLength());
        }

        if (AccountSdkSettings.getAvatarSizeLimit() > 0) {
            // A positive value is read as a colour resource id for the title text.
            titleView.setTextColor(ResourceUtils.getColor(AccountSdkSettings.getAvatarSizeLimit()));
        }


        if (AccountSdkSettings.getPasswordMinLength() > 0) {
            // A positive value is read as a colour resource id for the bar background.
            setBackgroundColor(ResourceUtils.getColor(AccountSdkSettings.getPasswordMinLength()));
        }
    }


    public final void setOnLeftClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public final void setOnRightClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }


    public final void setOnTitleClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public final void setOnRightTitleClickListener(OnClickListener listener) {
        rightTitleView.setOnClickListener(listener);
    }

    public final void hideRightButton() {
        // The check skips setVisibility when the button is already gone.
        if (rightButton.getVisibility() != View.GONE) {
            rightButton.setVisibility(View.GONE);
        }
    }

    public final void showRightButton() {
        if (rightButton.getVisibility() != View.VISIBLE) {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public final void setTitle(String title) {
        // Null keeps the current text, while an empty string clears it.
        if (title != null) {
            titleView.setText(title);
        }
    }


    public final void setRightTitle(String showRightTitle, String rightTitle, String rightTitleColor) {
        AccountSdkLog.debug("WebViewRightTitle：setRightTitle" + showRightTitle + rightTitle + rightTitleColor);
        // Reset first, so a hidden or null right title leaves the flag false.
        rightTitleEmphasized = false;
        // Integer.parseInt throws NumberFormatException for a non-numeric show flag, and the
        // exception reaches the caller; a non-numeric colour gives dark text.
        if (!TextUtils.isEmpty(showRightTitle) && Integer.parseInt(showRightTitle) == 1) {//当showRightTitle为1时隐藏，其余值正常显示
            rightTitleView.setVisibility(View.GONE);
        } else {
            // A null rightTitle with a non-hiding flag leaves the view's visibility and text as
            // they were.
            if (rightTitle != null) {
                rightTitleView.setVisibility(View.VISIBLE);
                rightTitleView.setText(rightTitle);
                if (AccountSdkTopBar.isGreyTextColor(rightTitleColor)) {//当rightTitleColor为1时显示浅灰色，其余值显示深色
                    rightTitleView.setTextColor(getResources().getColor(R.color.account_color_dddddd));
                } else {
                    rightTitleEmphasized = true;
                    rightTitleView.setTextColor(getResources().getColor(R.color.color333333));
                }
            }
        }
    }
}
