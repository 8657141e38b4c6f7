/*
 * EmojiTextView that always reports itself as selected, so a marquee ellipsize setting keeps
 * scrolling without focus or selection.
 */
package com.renvozo.wide.community.ui.feed.widget

import android.content.Context
import android.support.text.emoji.widget.EmojiTextView
import android.util.AttributeSet

class MarqueeTextView : EmojiTextView {
    override fun isSelected(): Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
