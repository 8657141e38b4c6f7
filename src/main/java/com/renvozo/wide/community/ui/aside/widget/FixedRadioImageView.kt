/*
 * Image view that measures itself to a fixed width-to-height ratio read from XML attributes,
 * leaving the image untouched. One side comes from the parent's measure spec and the other from
 * the weights, with padding added on top.
 */
package com.renvozo.wide.community.ui.aside.widget

import android.content.Context
import android.content.res.TypedArray
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import unnamed.AppResources

/**
 *   ``` 指定宽高比 ``` ,不用修改图片
 *   ``` widthWeight=1.0f , heightWeight=1.0f , orientation=0 ```
 */
class FixedRadioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mWidthWeight: Float = 1f

    private var mHeightWeight: Float = 1f

    private var mOrientation:Int = 0

    init {
        // read attrs
        val ta : TypedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.FixedRadioImageView)
        // Defaults of 1, 1 and 0 give a square sized from the width.
        mWidthWeight = ta.getFloat(AppResources.Styleable.FixedRadioImageView_widthWeight, 1f)
        mHeightWeight = ta.getFloat(AppResources.Styleable.FixedRadioImageView_heightWeight, 1f)
        mOrientation = ta.getInteger(AppResources.Styleable.FixedRadioImageView_orientation, 0)
        // Returns the TypedArray to its pool; it must not be read after this.
        ta.recycle()
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // orientation 0 keeps the measured width, otherwise the measured height; the other side follows the weights
        var width:Int
        var height:Int

        if (mOrientation == 0) {
            width = MeasureSpec.getSize(widthMeasureSpec)
            // E.g. width 300 with weights 4 and 3 gives 300 * 3 / 4 = 225. The spec's mode is
            // ignored, so its size is used even when UNSPECIFIED.
            height = (width * mHeightWeight / mWidthWeight).toInt()
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec)
            width = (height * mWidthWeight / mHeightWeight).toInt()
        }

        // Padding is added outside the ratio-sized content, so the measured size can exceed what
        // the spec allowed.
        setMeasuredDimension(width + paddingLeft + paddingRight , height + paddingTop + paddingBottom)
    }
}
