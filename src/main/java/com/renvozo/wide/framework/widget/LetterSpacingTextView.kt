/*
 * Spreads characters apart by putting a non-breaking space between each pair of characters and
 * widening each of those spaces with a ScaleXSpan whose factor is letterSpacing. The unspaced text
 * is cached, so construction, every setText call and every change through letterSpacingEx rebuild
 * the display from that original through applySpacing. applySpacing either sets the spanned text
 * or falls back to the plain text.
 */
package com.renvozo.wide.framework.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ScaleXSpan
import android.util.AttributeSet
import android.widget.TextView
import com.renvozo.wide.R

/**
 * 带间距的TextView
 */
class LetterSpacingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextView(context, attrs, defStyle) {
    /**
     * Holds the text without inserted spaces, so that spacing applied again does not stack extra
     * spaces on text that is already spaced.
     */
    private var text: CharSequence = ""         //缓存原来的文字
    private var letterSpacing = 0f      //字符间距
    private var allCaps = false                   //是否全部大字

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LetterSpacingTextView)
        letterSpacing = a.getFloat(R.styleable.LetterSpacingTextView_letterSpacing, 0f)
        allCaps = a.getBoolean(R.styleable.LetterSpacingTextView_lsTextAllCaps, false)
        a.recycle()
        text = getText()
        applySpacing(text = text)
    }

    override fun setText(now: CharSequence, type: BufferType) {
        text = now
        applySpacing(text = text)
    }

    private fun applySpacing(text: CharSequence) {
        // Text of one character or less, or a spacing of zero or less, is shown unchanged as a
        // NORMAL buffer.
        if (text.length > 1 && letterSpacing > 0) {
            var showTxt = text
            if (allCaps) showTxt = text.toString().toUpperCase()
            val stringBuilder = StringBuilder()
            for (i in showTxt.indices) {
                stringBuilder.append(showTxt[i])
                if (i + 1 < showTxt.length) {
                    stringBuilder.append("\u00A0")
                }
            }
            val finalText = SpannableString(stringBuilder.toString())
            if (stringBuilder.toString().length > 1) {
                // Inserted spaces sit at the odd indices 1, 3, and so on, so for "A B C" the spans
                // cover 1..2 and 3..4. Only the spaces are scaled, so a letterSpacing of 2.0
                // doubles each gap.
                var i = 1
                while (i < stringBuilder.toString().length) {
                    finalText.setSpan(ScaleXSpan(letterSpacing), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    i += 2
                }
            }
            super.setText(finalText, BufferType.SPANNABLE)
        } else super.setText(text, BufferType.NORMAL)
    }

    /**
     * Setting this rebuilds the display from the cached original text, so spacing is not applied
     * twice.
     */
    var letterSpacingEx: Float
        get() = letterSpacing
        set(letterSpacing) {
            this.letterSpacing = letterSpacing
            if (text != null) {
                applySpacing(text = text)
            }
        }
}
