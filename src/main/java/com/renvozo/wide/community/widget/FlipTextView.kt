/*
 * Shows text in two stacked TextViews and flips between them when the text changes. setText writes
 * into the view chosen by flipCount and, for non-empty text, plays the shared in-animation on that
 * view and the shared out-animation on the other. The two listeners are made once and re-pointed
 * at the current pair before each flip, and they set visibility when an animation starts or ends.
 */
package com.renvozo.wide.community.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import unnamed.PathUtil
import unnamed.R

/**
 * 文字翻转类，设置后全部文字从顶部滚走，新文字从底部滚入
 */
class FlipTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private var firstText: TextView
  private var secondText: TextView
  private val inAnimation: Animation
  private val outAnimation: Animation
  private var text: CharSequence? = null
  /**
   * Counts setText calls that got past the equality check; its parity chooses which TextView
   * receives the next text.
   */
  private var flipCount = 0
  private var showListener: ShowOnEndListener? = null
  private var hideListener: VisibilityToggleListener? = null

  init {
    val view = LayoutInflater.from(context).inflate(R.layout.layout_fliptext_community, this, true)
    firstText = view.findViewById<TextView>(R.id.tv_fliptext_first)!!
    secondText = view.findViewById<TextView>(R.id.tv_fliptext_second)!!
    firstText.typeface = PathUtil.getTypeface()
    secondText.typeface = PathUtil.getTypeface()
    inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_bottom_community)
    outAnimation = AnimationUtils.loadAnimation(context, R.anim.out_top_community)
    showListener = ShowOnEndListener()
    hideListener = VisibilityToggleListener()
    inAnimation.setAnimationListener(showListener)
    outAnimation.setAnimationListener(hideListener)
  }

  fun setText(text: CharSequence) {
    if (text == this.text) {
      return
    }
    this.text = text
    val hasText = !TextUtils.isEmpty(this.text)

    // Example: the first call reads 0 and fills firstText, the second reads 1 and fills
    // secondText, and the third goes back to firstText. The counter advances even when no
    // animation follows.
    val index = flipCount++ % 2
    val shown: TextView = if (index == 0) firstText else secondText
    shown.text = text

    // Empty text is written into the chosen view without a flip, so whatever was visible stays
    // where it is.
    if (hasText) {
      val hidden: TextView = if (index == 0) secondText else firstText
      // Stops a flip that may still be running before the shared animations restart on the swapped
      // pair.
      shown.clearAnimation()
      hidden.clearAnimation()
      showListener!!.setView(shown)
      hideListener!!.setView(hidden)

      shown.startAnimation(inAnimation)
      hidden.startAnimation(outAnimation)
    }
  }

  inner class VisibilityToggleListener : Animation.AnimationListener {
    private var view: View? = null
    fun setView(view: View) {
      this.view = view
    }

    override fun onAnimationStart(animation: Animation?) {
      view?.visibility = View.VISIBLE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
      view?.visibility = View.INVISIBLE
    }
  }

  private class ShowOnEndListener : Animation.AnimationListener {
    private var view: View? = null
    fun setView(view: View) {
      this.view = view
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    /**
     * The incoming view is set visible when its slide-in ends, in case an earlier flip left it
     * INVISIBLE.
     */
    override fun onAnimationEnd(animation: Animation?) {
      view?.visibility = View.VISIBLE
    }
  }
}
