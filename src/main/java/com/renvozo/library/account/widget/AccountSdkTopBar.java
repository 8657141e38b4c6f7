/*
 * A RelativeLayout title bar that inflates a layout holding a left menu (text, icon, sub text), a
 * title and a right title, and keeps the title placed between the left side and the right title.
 * The constructor builds and caches the child views, applies any positive overrides from
 * AccountSdkSettings, then fills the title and left-menu text from XML attributes. Title placement
 * is never done inline. setTitle, setRightTitle and width changes of the left container all queue
 * a MSG_SET_TITLE message. The handler then measures the text and sets the title's left margin,
 * using the shared fields viewWidth, currentTitle and rightTitleText. release() drops queued work
 * and the layout listener.
 */
package com.renvozo.library.account.widget;

import com.renvozo.wide.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AccountSdkTopBar extends RelativeLayout {

    private static final int MSG_SET_TITLE = 1;
    public static final int leftMenuRlId = R.id.tvw_leftmenu_rl;
    public static final int leftMenuSubId = R.id.tvw_leftmenu_sub;
    public static final int rightTitleId = R.id.tvw_right_title;

    // 右上角按钮是否使用了深色
    public static boolean rightTitleDark = false;

    private View topBarView;//自定义的顶部栏

    private RelativeLayout topBarLayout;

    private TextView titleView = null;
    private TextView rightTitleView = null;
    private TextView leftMenuView = null;
    private ImageView leftMenuIcon = null;

    private RelativeLayout leftMenuLayout;
    private TextView leftMenuSubView;

    private ViewGroup leftMenuContainer;

    /**
     * Width in pixels of the left menu container, as last reported by layoutChangeListener. It
     * stays 0 until the first layout, so any placement done before then treats the left side as
     * empty.
     */
    private int viewWidth = 0;
    private CharSequence currentTitle;

    /**
     * The 15dp gap used when the title cannot be centered, converted to pixels; for example, at
     * density 2.0 it is 30px.
     */
    private float minTitleMargin;
    private int screenWidth;


    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the view. Keys missing from the bundle come back as null, and setTitleLocation
     * ignores an empty title.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            if (message.what == MSG_SET_TITLE) {
                Bundle data = message.getData();
                String title = data.getString("title");
                String rightTitle = data.getString("rightTitle");
                setTitleLocation(title, rightTitle);
            }
        }
    };

    /**
     * Fires on every layout pass of the left container, but only a change in width re-runs
     * placement. It takes the 400ms delayed path. When no title was ever set through setTitle, it
     * falls back to the text already in titleView, such as the XML attribute text.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // 当左边布局的宽度发生变化时，重新设置标题的位置
            int width = right - left;
            if (viewWidth != width) {
                viewWidth = width;
                if (titleView != null) {
                    if (TextUtils.isEmpty(currentTitle)) {
                        currentTitle = titleView.getText();
                    }
                    setTitle(currentTitle, rightTitleText, true);
                }
            }
        }
    };

    /**
     * Starts as "" so placement requested before any right title is treated as having no right
     * title.
     */
    private CharSequence rightTitleText = "";


    public AccountSdkTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = DeviceUtils.getScreenWidth(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        minTitleMargin =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics); // 标题与两边的最小间距

        // Must run before addView, because topBarView is created inside initComponent.
        initComponent(context);
        addView(topBarView);

        // Text set here goes straight into the views without queuing placement; the first layout
        // of the left container changes viewWidth from 0 and triggers it.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AccountSdkTopBar);
        setViewTextOrHint(titleView, arr, R.styleable.AccountSdkTopBar_account_barTitle);
        setViewTextOrHint(leftMenuView, arr, R.styleable.AccountSdkTopBar_account_leftMenu);
        arr.recycle();
    }

    private void setViewTextOrHint(TextView textView, TypedArray mark, int index) {
        if (textView == null || mark == null) {
            return;
        }

        // A missing or non-resource attribute yields id 0, which leaves the view with empty text.
        int id = mark.getResourceId(index, 0);
        String value = "";
        if (id != 0) {
            value = getResources().getString(id);
        }
        textView.setText(value);
    }

    private void initComponent(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so the constructor's addView is what places it in this bar.
        topBarView = inflater.inflate(R.layout.accountsdk_top_bar, this, false);

        topBarLayout = (RelativeLayout) topBarView.findViewById(R.id.rlayout_topbar);

        leftMenuView = (TextView) topBarView.findViewById(R.id.tvw_leftmenu);
        leftMenuIcon = (ImageView) topBarView.findViewById(R.id.tvw_leftmenu_iv);
        titleView = (TextView) topBarView.findViewById(R.id.tvw_title);
        rightTitleView = (TextView) topBarView.findViewById(R.id.tvw_right_title);

        leftMenuContainer = (ViewGroup) topBarView.findViewById(R.id.layout_left_menu);
        leftMenuContainer.addOnLayoutChangeListener(layoutChangeListener);


        leftMenuLayout = (RelativeLayout) topBarView.findViewById(leftMenuRlId);

        leftMenuSubView = (TextView) topBarView.findViewById(leftMenuSubId);

        View lineView = topBarView.findViewById(R.id.account_tvw_line_v);

        // Each AccountSdkSettings value below is applied only when positive; zero or negative
        // keeps the inflated layout's own look.
        if (AccountSdkSettings.isRegisterDisabled()) {
            lineView.setVisibility(VISIBLE);
            if (AccountSdkSettings.getPasswordMaxLength() > 0) {
                lineView.setBackgroundColor(ResourceUtils.getColor2(AccountSdkSettings.getPasswordMaxLength()));
            }
        } else {
            lineView.setVisibility(GONE);
        }

        if (AccountSdkSettings.getPasswordMinLength() > 0) {
            topBarLayout.setBackgroundColor(ResourceUtils.getColor2(AccountSdkSettings.getPasswordMinLength()));
        }
        if (AccountSdkSettings.getSmsCodeLength() > 0) {
            leftMenuIcon.setBackgroundResource(AccountSdkSettings.getSmsCodeLength());
        }
        if (AccountSdkSettings.getLoginRetryLimit() > 0) {

            // If the drawable lookup throws, the error is printed and the sub view keeps its
            // existing compound drawables.
            try {
                Drawable drawable = getResources().getDrawable(AccountSdkSettings.getLoginRetryLimit());
                leftMenuSubView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (AccountSdkSettings.getAvatarSizeLimit() > 0) { //标题文字颜色
            titleView.setTextColor(ResourceUtils.getColor2(AccountSdkSettings.getAvatarSizeLimit()));
        }
        if (AccountSdkSettings.getNicknameMaxLength() > 0) {
            setLeftMenuTextColor(leftMenuView, AccountSdkSettings.getNicknameMaxLength());
            setLeftMenuTextColor(leftMenuSubView, AccountSdkSettings.getNicknameMaxLength());
        }
        // When isEmailLoginEnabled is true the left text is hidden and the margin override is
        // skipped. Otherwise the value is written to leftMargin as raw pixels.
        if (AccountSdkSettings.isEmailLoginEnabled()) {
            leftMenuView.setVisibility(GONE);
        } else {
            if (AccountSdkSettings.getSessionTimeout() > 0) {
                RelativeLayout.LayoutParams lePrams = (RelativeLayout.LayoutParams) leftMenuView.getLayoutParams();
                lePrams.leftMargin = AccountSdkSettings.getSessionTimeout();
                leftMenuView.setLayoutParams(lePrams);
            }
        }
        // The cast expects leftMenuLayout's parent to use LinearLayout params. When params already
        // exist, only their leftMargin field is changed in place.
        if(AccountSdkSettings.getTokenRefreshInterval() > 0){
            LinearLayout.LayoutParams leLayoutParams = (LinearLayout.LayoutParams)leftMenuLayout.getLayoutParams();
            if(leLayoutParams != null){
                leLayoutParams.leftMargin = AccountSdkSettings.getTokenRefreshInterval();
            }else{
                leLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
                leLayoutParams.leftMargin = AccountSdkSettings.getTokenRefreshInterval();
                leftMenuLayout.setLayoutParams(leLayoutParams);
            }
        }
    }

    // To skin view set text color
    private void setLeftMenuTextColor(TextView textView, int resourceId) {
        // Tries a ColorStateList first, so state-dependent colors survive. If that lookup throws,
        // it falls back to a single color from the same resource id.
        ColorStateList  colorStateList = null;
        try {
            colorStateList = ResourceUtils.getResources2().getColorStateList(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (colorStateList != null) {
            textView.setTextColor(colorStateList);
        }else{
            textView.setTextColor(ResourceUtils.getResources2().getColor(resourceId));
        }
    }


    public void setTitleMaxEms(int em) {
        if (titleView != null) {
            titleView.setMaxEms(em);
        }
    }

    /**
     * Ids of zero or less are ignored. The outer inflated view and the inner layout each get their
     * own drawable instance.
     */
    public void setBackground(int resourceId) {
        if (resourceId > 0) {
            topBarView.setBackgroundDrawable(getResources().getDrawable(resourceId));
            if (topBarLayout != null) {
                topBarLayout.setBackgroundDrawable(getResources().getDrawable(resourceId));
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Paints the inflated child and the inner layout rather than this RelativeLayout itself.
        topBarView.setBackgroundDrawable(new ColorDrawable(color));
        if (topBarLayout != null) {
            topBarLayout.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * A null title is ignored. Placement is computed from the string passed in, not from
     * titleView's text, so it does not depend on the posted text update running first.
     */
    public void setTitle(final CharSequence title) {
        if (title == null) return;
        currentTitle = title;
        if (titleView != null) {
            setTitle(title, rightTitleText, false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title.toString());
                }
            });
        }
    }

    public void setRightTitle(String hideRightTitle, final CharSequence rightTitle, final String textColor) {
        AccountSdkLog.debug("WebViewRightTitle：" + "setRightTitle" + hideRightTitle + rightTitle + textColor);
        rightTitleDark = false;
        // Only "1" hides the right title. A non-empty, non-numeric value makes parseInt throw a
        // NumberFormatException out to the caller. The hide path does not queue placement, so the
        // title keeps its previous margin.
        if (!TextUtils.isEmpty(hideRightTitle) && Integer.parseInt(hideRightTitle) == 1) {//隐藏
            rightTitleView.setVisibility(View.GONE);
            rightTitleText = "";
            return;
        }
        rightTitleText = rightTitle;
        if (rightTitleView != null) {
            // Measures against titleView's current text rather than currentTitle.
            setTitle(titleView.getText(), rightTitle, false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rightTitleView.setVisibility(View.VISIBLE);
                    rightTitleView.setText(rightTitle);
                    if (isGreyTextColor(textColor)) {//灰色
                        rightTitleView.setTextColor(getResources().getColor(R.color.account_color_dddddd));
                    } else {//默认黑色
                        rightTitleDark = true;
                        rightTitleView.setTextColor(getResources().getColor(R.color.color333333));
                    }
                }
            });
        }
    }

    /**
     * Returns true only for "1". Null, empty, other numbers and non-numeric strings all give
     * false, which makes the caller pick the dark color.
     */
    static boolean isGreyTextColor(String textColor) {
        try {
            return !TextUtils.isEmpty(textColor) && Integer.parseInt(textColor) == 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Removes every queued placement message and posted text runnable, then detaches the listener
     * so the left container stops triggering placement.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (leftMenuContainer != null) {
            leftMenuContainer.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    private void setTitle(CharSequence title, CharSequence rightTitle, boolean needDelay) {
        // A pending placement is replaced by one sent immediately, ignoring needDelay. The newest
        // title pair wins, and a pending 400ms delay is cut short.
        if (handler.hasMessages(MSG_SET_TITLE)) {
            handler.removeMessages(MSG_SET_TITLE);
            Message msg = handler.obtainMessage(MSG_SET_TITLE);
            Bundle data = new Bundle();
            if (!TextUtils.isEmpty(title)) {
                data.putString("title", title.toString());
            }
            if (!TextUtils.isEmpty(rightTitle)) {
                data.putString("rightTitle", rightTitle.toString());
            }
            msg.setData(data);
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage(MSG_SET_TITLE);
            Bundle data = new Bundle();
            // Empty values are left out of the bundle and read back as null by the handler.
            if (!TextUtils.isEmpty(title)) {
                data.putString("title", title.toString());
            }
            if (!TextUtils.isEmpty(rightTitle)) {
                data.putString("rightTitle", rightTitle.toString());
            }
            msg.setData(data);
            // Only the layout listener asks for the 400ms delay; public setters place the title on
            // the next loop pass.
            if (needDelay) {
                handler.sendMessageDelayed(msg, 400);
            } else {
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * 动态布局标题的显示位置
     */
    private void setTitleLocation(String title, String rightTitle) {

        if (!TextUtils.isEmpty(title)) { // 标题不为空
            // For example, with screenWidth 1080, viewWidth 150, no right title and a 300px title,
            // availableWidth is 1080 - 300 = 780. The margin is 150 + (780 - 300) / 2 = 390, so
            // the title spans 390 to 690 and is centered on 540.
            float titleWidths = StaticLayout.getDesiredWidth(title, titleView.getPaint());

            float rightTitleWidth = 0;
            if (!TextUtils.isEmpty(rightTitle)) {
                rightTitleWidth = StaticLayout.getDesiredWidth(rightTitle, rightTitleView.getPaint());
            }

            float availableWidth; // 留给标题显示的可用宽度
            if (rightTitleWidth != 0) { // 右侧标题存在时，标题显示的可用宽度
                // With a 200px right title, the same case gives availableWidth 1080 - 150 - 200 =
                // 730 and a margin of 150 + 215 = 365. Only the right title's text width is
                // measured.
                availableWidth = screenWidth - viewWidth - rightTitleWidth;
            } else {
                availableWidth = screenWidth - viewWidth * 2;
            }

            // If the title were 800px against 780 available, it would start at 150 +
            // minTitleMargin, which is 180 at density 2.0.
            if (availableWidth < titleWidths) { // 当标题的宽度大于可用宽度时，标题的位置为左侧的宽度
                setTitleMarginLeftValue((int) (viewWidth + minTitleMargin));
            } else { // 当可用控件大于等于标题的宽度时，文本居中显示
                setTitleMarginLeftValue((int) (viewWidth + (availableWidth - titleWidths) / 2));
            }
        }
    }

    private void setTitleMarginLeftValue(int value) {
        // Skipped when the title has no layout params yet.
        RelativeLayout.LayoutParams lt = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        if(lt != null){
            lt.leftMargin = value;
            titleView.setLayoutParams(lt);
        }
    }

    /**
     * Clicks set on the bar go to the left menu layout; the bar itself receives no listener.
     */
    @Override public void setOnClickListener(OnClickListener listener) {
        leftMenuLayout.setOnClickListener(listener);
    }

    public void setOnClickLeftSubListener(OnClickListener listener) {
        leftMenuSubView.setOnClickListener(listener);
    }

    public void setOnClickRighTitleListener(OnClickListener listener) {
        rightTitleView.setOnClickListener(listener);
    }

    public TextView getLeftMenu() {
        return leftMenuView;
    }

    public final void hideLeftMenuSub() {
        // The visibility check avoids a redundant setVisibility call when the view is already
        // gone.
        if (leftMenuSubView.getVisibility() != View.GONE) {
            leftMenuSubView.setVisibility(View.GONE);
        }
    }

    public final void showLeftMenuSub() {
        if (leftMenuSubView.getVisibility() != View.VISIBLE) {
            leftMenuSubView.setVisibility(View.VISIBLE);
        }
    }
}
