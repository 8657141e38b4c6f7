/*
 * Builds a top action bar from an inflated layout that holds a left button, a title text and
 * image, a right button and a bottom divider. The constructor reads colors, texts, drawables and
 * visibility flags from XML attributes. The public setters change each part later, and setting
 * text or a drawable on a side also shows that side and calls alignMargins. alignMargins either
 * applies a fixed margin from setLeftMargin or setRightMargin, or waits for layout and widens the
 * narrower side by the width difference. rightTextColor changes how setRightText lays out the
 * right button.
 */
package com.renvozo.wide.community.ui.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.AppResources;
import unnamed.DeviceUtils;
import unnamed.ResourceUtils;

/**
 * 公共ActionBar 可在XML中配置属性
 * <br>1.配置属性 在 TopActionBar中<br>
 * <br>2.AttrName:'leftText' 配置左边textview文字<br>
 * <br>3.AttrName:'rightText' 配置右边textview文字<br>
 * <br>4.AttrName:'barTittle' 配置中部标题<br>
 * <br>5.AttrName:'barTitleColor' 配置中部标题颜色<br>
 * <br>6.AttrName:'barBackgroud' 配置actionbar背景颜色<br>
 * <br>7.AttrName:'lineBackgroud' 配置actionbar下面分割线颜色<br>
 * <br>8.AttrName:'rightEnable' rightTextView是否显示 默认true 显示<br>
 * <br>9.AttrName:'leftEnable' leftTextView是否显示 默认true 显示<br>
 * <br>10.AttrName:'bottomLine' actionbar下面分割线是否显示 默认true 显示<br>
 * <br>  2.2 配上 setLeft   setRight   setTittle   设置文字 <br>
 */
public class TopActionBar extends RelativeLayout {

    private TextView leftTextView;
    private View bottomLineView;
    private TextView rightTextView;
    private TextView titleTextView;
    private ImageView titleImageView;
    private View actionBarView;
    /**
     * Zero is the "not set" marker that setRightText tests. Passing color value 0 to
     * setRightTextColor therefore behaves the same as never calling it.
     */
    private int rightTextColor = 0;//右边textView颜色，0表示未设置
    /**
     * When non-zero, alignMargins uses this value as the right button's fixed right margin instead
     * of measuring widths. Like leftMargin, it takes effect only on the next alignment of that
     * side, because the setter touches no view.
     */
    private int rightMargin = 0;
    private int leftMargin = 0;

    public TopActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot set to false, then added through addView, so actionBarView
        // becomes the child that all the lookups below search.
        actionBarView = inflater.inflate(AppResources.Layout2.layout_top_action_bar_community, this, false);
        leftTextView = (TextView) actionBarView.findViewById(AppResources.Id.framework_top_action_bar_left_tv);
        titleTextView = (TextView) actionBarView.findViewById(AppResources.Id.framework_top_action_bar_tittle_tv);
        rightTextView = (TextView) actionBarView.findViewById(AppResources.Id.framework_top_action_bar_right_tv);
        titleImageView = (ImageView) actionBarView.findViewById(AppResources.Id.framework_title_img);
        bottomLineView = (View) actionBarView.findViewById(AppResources.Id.framework_top_bar_bottom_line_view);
        addView(actionBarView);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.TopActionBar);
        // The divider and both side buttons default to visible when their attributes are absent.
        boolean bottomLine = typedArray.getBoolean(AppResources.Styleable.TopActionBar_bottomLine, true);
        boolean leftTextEnable = typedArray.getBoolean(AppResources.Styleable.TopActionBar_leftEnable, true);
        boolean rightTextEnable = typedArray.getBoolean(AppResources.Styleable.TopActionBar_rightEnable, true);
        int defaultBackground = getResources().getColor(AppResources.ColorRes.color_white_framework);
        int defaultLineBackground = getResources().getColor(AppResources.ColorRes.color_white_60_alpha_framework);
        int defaultBarTitleColor = getResources().getColor(AppResources.ColorRes.color_white_framework);
        int background = typedArray.getColor(AppResources.Styleable.TopActionBar_barBackgroud, defaultBackground);
        int lineBackground = typedArray.getColor(AppResources.Styleable.TopActionBar_lineBackgroud, defaultLineBackground);
        int titleColor = typedArray.getColor(AppResources.Styleable.TopActionBar_barTitleColor, defaultBarTitleColor);
        bottomLineView.setBackgroundColor(lineBackground);
        titleTextView.setTextColor(titleColor);
        Drawable leftDrawable = typedArray.getDrawable(AppResources.Styleable.TopActionBar_leftBackground);
        Drawable rightDrawable = typedArray.getDrawable(AppResources.Styleable.TopActionBar_rightBackground);
        String leftText = typedArray.getString(AppResources.Styleable.TopActionBar_leftText);
        String rightText = typedArray.getString(AppResources.Styleable.TopActionBar_rightText);
        String tittle = typedArray.getString(AppResources.Styleable.TopActionBar_barTittle);
        setTittle(tittle);
        setBottomLineVisibility(bottomLine);
        // Order matters here. Text is set before drawables so that setRightDrawable can see
        // whether right text exists, and both steps force their side visible.
        // setLeftRightVisibility therefore runs last so that leftEnable and rightEnable win.
        setLeftRightText(leftText, rightText);
        setLeftRightDrawable(leftDrawable, rightDrawable);
        setBackgroundResourceTop(background);
        setLeftRightVisibility(leftTextEnable, rightTextEnable);
        // Recycled only after every attribute has been read; the TypedArray must not be used after
        // this point.
        typedArray.recycle();
    }

    public void setBottomLineVisibility(boolean isVisi) {
        int visi = View.VISIBLE;
        // Hidden as INVISIBLE rather than GONE, so the divider keeps its space. The side-button
        // setters below hide the same way.
        if (!isVisi) {
            visi = View.INVISIBLE;
        }
        bottomLineView.setVisibility(visi);
    }

    public void setLeftRightVisibility(boolean leftTextEnable, boolean rightTextEnable) {
        setLeftVisilility(leftTextEnable);
        setRightVisilility(rightTextEnable);
    }

    public void setLeftVisilility(boolean leftTextEnable) {
        int visiLEFT = View.VISIBLE;
        if (!leftTextEnable) {
            visiLEFT = View.INVISIBLE;
        }
        leftTextView.setVisibility(visiLEFT);
    }

    public void setRightVisilility(boolean rightTextEnable) {
        int visiRIGHT = View.VISIBLE;
        if (!rightTextEnable) {
            visiRIGHT = View.INVISIBLE;
        }
        rightTextView.setVisibility(visiRIGHT);
    }

    public void setLeftRightDrawable(Drawable leftDrawable, Drawable rightDrawable) {
        setLeftDrawable(leftDrawable);
        setRightDrawable(rightDrawable);
    }

    /**
     * If the resource lookup yields null, the button stays unchanged, because the Drawable
     * overload ignores null.
     */
    public void setLeftDrawable(int resId) {
        Drawable drawable = ResourceUtils.getDrawable2(resId);
        setLeftDrawable(drawable);

    }

    /**
     * A null drawable is ignored, so an absent leftBackground attribute clears nothing. Otherwise
     * the drawable goes in the left compound slot and the button is shown.
     */
    public void setLeftDrawable(Drawable drawable) {
        if (drawable != null) {
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            setLeftVisilility(true);
            alignMargins(leftTextView);
        }
    }


    public void setRightDrawable(int resId) {
        Drawable drawable = ResourceUtils.getDrawable2(resId);
        setRightDrawable(drawable);
    }

    public void setRightDrawable(Drawable drawable) {
        if (drawable != null) {
            // Placement depends on the existing text. With empty text, the icon goes in the right
            // compound slot. With text, the background drawable is dropped and the icon goes in
            // the left slot, before the text.
            if (TextUtils.isEmpty(rightTextView.getText())) {
                rightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                rightTextView.setBackgroundDrawable(null);
                rightTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            setRightVisilility(true);
            alignMargins(rightTextView);
        }

    }

    public void setBackgroundResourceTop(int background) {
        actionBarView.setBackgroundColor(background);
    }

    public void setLeftRightText(String leftText, String rightText) {
        setLeftText(leftText);
        setRightText(rightText);


    }

    /**
     * Shows the left button and realigns it whatever the text, including null or empty text.
     */
    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
        setLeftVisilility(true);
        alignMargins(leftTextView);
    }

    public void setLeftText(int resId) {
        String text = getContext().getString(resId);
        setLeftText(text);
    }

    public void setRightTextColor(int textColor) {
        // Acts only when the color differs. It also clears the background resource and stores the
        // color, so that later setRightText calls stop forcing the fixed 44x22 dp size.
        if (rightTextView.getCurrentTextColor() != textColor) {
            rightTextColor = textColor;
            rightTextView.setTextColor(textColor);
            rightTextView.setBackgroundResource(0);
        }
    }

    public void setRightTextSize(int textSize) {
        if (rightTextView.getTextSize() != textSize) {
            rightTextView.setTextSize(textSize);
        }
    }

    public void setRightText(String rightText) {
        // The layout changes only for non-empty text. With no custom color, the button becomes a
        // fixed 44x22 dp box with a 10 dp right margin and no padding. With a color set, a
        // drawable in the right slot (index 2) moves to the left slot. In every case the text is
        // set and the side is shown, so null text still makes the button visible.
        if (!TextUtils.isEmpty(rightText)) {
            if (rightTextColor == 0) {
                rightTextView.setPadding(0, 0, 0, 0);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightTextView.getLayoutParams();
                params.rightMargin = DeviceUtils.dpToPx(10.0F);
                params.height = DeviceUtils.dpToPx(22.0F);
                params.width = DeviceUtils.dpToPx(44.0F);
                rightTextView.setLayoutParams(params);
            } else {
                Drawable[] drawables = rightTextView.getCompoundDrawables();
                if (drawables[2] != null) {
                    rightTextView.setCompoundDrawablesWithIntrinsicBounds(drawables[2], null, null, null);
                }

            }
        }
        rightTextView.setText(rightText);
        setRightVisilility(true);
        alignMargins(rightTextView);
    }

    public void setRightText(int resId) {
        String text = getContext().getString(resId);
        setRightText(text);
    }

    public void setTittle(String tittle) {

        titleTextView.setText(tittle);
    }
    public void setTittle(int resId) {
        String text = getContext().getString(resId);
        setTittle(text);
    }

    public void setTitleImage(Drawable res) {

        titleImageView.setImageDrawable(res);
    }

    public void setTitleImage(@DrawableRes int res) {

        titleImageView.setImageResource(res);
    }

    public void setLeftOnClickLinstener(OnClickListener linstener) {
        leftTextView.setOnClickListener(linstener);
    }


    public void setRightOnClickLinstener(OnClickListener linstener) {
        rightTextView.setOnClickListener(linstener);
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    // 对齐顶部栏左右两侧的按钮
    private void alignMargins(final View view) {
        if (view == null) {
            return;
        }

        // A fixed margin set for this side skips the measuring path. It goes on the button's outer
        // edge: rightMargin for the right button, leftMargin for the left.
        if (view == rightTextView && rightMargin != 0) {
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            lp.rightMargin = rightMargin;
            view.setLayoutParams(lp);
            return;
        }

        if (view == leftTextView && leftMargin != 0) {
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            lp.leftMargin = leftMargin;
            view.setLayoutParams(lp);
            return;
        }

        // Otherwise, waits for a global layout pass in which the view has a width. Passes with
        // zero width return early and leave the listener registered. The first pass with a width
        // removes it, so the widths are compared once per alignMargins call.
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (view.getWidth() <= 0) {
                    return;
                }

                ViewTreeObserver vto = view.getViewTreeObserver();
                vto.removeGlobalOnLayoutListener(this);

                // The narrower button gets a margin on its inner side equal to the difference. For
                // example, right 120 px and left 80 px gives 40, so the left button gets
                // rightMargin 40. Right 60 px and left 90 px gives -30, so the right button gets
                // leftMargin 30. Equal widths change nothing.
                int width_diff = (rightTextView.getWidth() - leftTextView.getWidth());
                if (width_diff > 0) {
                    MarginLayoutParams lp = (MarginLayoutParams) leftTextView.getLayoutParams();
                    lp.rightMargin = width_diff;
                    leftTextView.setLayoutParams(lp);
                } else if (width_diff < 0) {
                    MarginLayoutParams lp = (MarginLayoutParams) rightTextView.getLayoutParams();
                    lp.leftMargin = -width_diff;
                    rightTextView.setLayoutParams(lp);
                }
            }
        });
    }
}
