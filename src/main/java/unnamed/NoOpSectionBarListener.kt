package unnamed

import com.renvozo.wide.videotool.ui.videocrop.crop.ChooseVideoSectionBar

/**
 * Empty implementations of every Listener callback, so subclasses override only the
 * events they need.
 */
open class NoOpSectionBarListener : ChooseVideoSectionBar.Listener {
    override fun onHandleTouchStart() {}

    override fun onStartTimeChanged(timeInMs: Long) {}

    override fun onEndTimeChanged(timeInMs: Long) {}

    override fun onSelectedTimeChanged(timeInMs: Long) {}

    override fun onHandleTouchEnd() {}

    override fun onScrollPositionChanged(timeInMs: Long) {}

    override fun onScrollStarted() {}

    override fun onTouchStart(view: ChooseVideoSectionBar, x: Float, y: Float) {}

    override fun onScrollEnded() {}
}
