/*
 * Pull-to-refresh header that shows a centred loading icon and spins it while the PtrFrameLayout
 * refreshes. init builds the view tree and the animation once, so both lateinit fields are set
 * before any PtrUIHandler callback runs. Only the refresh-begin and refresh-complete callbacks
 * act; the others are empty.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrUIHandler
import `in`.srain.cube.views.ptr.indicator.PtrIndicator

class LoadingHeaderView(context: Context) : FrameLayout(context), PtrUIHandler {
    private lateinit var imageView: ImageView
    private lateinit var rotateAnimation: RotateAnimation

    init {
        initView(context)
    }

    override fun onUIReset(frame: PtrFrameLayout) {
    }

    override fun onUIRefreshComplete(frame: PtrFrameLayout) {
        imageView.clearAnimation()
        rotateAnimation.cancel()
    }

    override fun onUIRefreshBegin(frame: PtrFrameLayout) {
        // Clearing and resetting first restarts the spin from 0 degrees, even if an earlier run is
        // still attached.
        imageView.clearAnimation()
        rotateAnimation.reset()
        imageView.animation = rotateAnimation
        rotateAnimation.start()
    }

    override fun onUIRefreshPrepare(frame: PtrFrameLayout) {
    }

    override fun onUIPositionChange(frame: PtrFrameLayout, isUnderTouch: Boolean, status: Byte, ptrIndicator: PtrIndicator) {
    }


    private fun initView(context: Context) {
        imageView = ImageView(context)
        imageView.setImageResource(R.drawable.ic_common_loadind_framework)
        val parent = LinearLayout(context)
        parent.orientation = LinearLayout.VERTICAL
        parent.gravity = Gravity.CENTER
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Sets 5 dp of space above and below the icon, converted to pixels.
        params.setMargins(0, DimenUtil.dp2px(5f), 0, DimenUtil.dp2px(5f))
        parent.addView(imageView, params)
        addView(parent, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Rotates 0 to 360 degrees around the icon's centre (0.5 of its own size), one linear turn
        // every 500 ms, repeating until cancelled.
        rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = 500
        rotateAnimation.fillAfter = true
        rotateAnimation.repeatCount = Animation.INFINITE
    }

}
