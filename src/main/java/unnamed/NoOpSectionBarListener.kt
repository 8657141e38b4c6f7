package unnamed

import com.renvozo.wide.videotool.ui.videocrop.crop.ChooseVideoSectionBar

/**
 * Empty implementations of every ChooseBarListener callback, so subclasses override only the
 * events they need.
 */
open class NoOpSectionBarListener : ChooseVideoSectionBar.ChooseBarListener {
    override fun onDragStart() {}

    override fun onLeftHandleChanged(timeInMs: Long) {}

    override fun onRightHandleChanged(timeInMs: Long) {}

    override fun onDragEnd(timeInMs: Long) {}

    override fun onDragFinished() {}

    override fun onSeek(timeInMs: Long) {}

    override fun onScrollStart() {}

    override fun onScrolled(view: ChooseVideoSectionBar, x: Float, y: Float) {}

    override fun onScrollEnd() {}
}
