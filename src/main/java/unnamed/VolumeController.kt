/*
 * Moves the music stream volume up or down by about step percent of its range, converting between
 * percentages and the stream's index scale. After release, the getters report 0 out of 100.
 */
package unnamed

import android.content.Context
import android.media.AudioManager

/**
 * 音量管理类
 */
class VolumeController {

    private var audioManager: AudioManager? = null
    //对应系统音量的类型
    private var streamType = AudioManager.STREAM_MUSIC
    private var flags = 0
    //设置每次设置的音量百分比
    private var step = 6

    constructor(context: Context) {
        this.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    val maxVolume: Int
        get() = if (audioManager == null) 100 else audioManager!!.getStreamMaxVolume(this.streamType)

    val currentVolume: Int
        get() = if (audioManager == null) 0 else audioManager!!.getStreamVolume(this.streamType)

    /**
     * 获取当前音量百分比
     */
    val volumePercent: Int
        get() = currentVolume * 100 / maxVolume

    /**
     * 增加系统音量 step
     */
    fun increaseVolume(): Int {
        // Computes an index despite its name. With max 15 and current 7, the percent is 46, so
        // ceil(52 × 15 × 0.01) gives 8, and the method returns 8 × 100 / 15 = 53.
        var percentAfterStep = Math.ceil(((volumePercent + step) * maxVolume * 0.01).toDouble())
                .toInt()
        if (percentAfterStep <= 0)
            percentAfterStep = 0
        if (percentAfterStep >= 100)
            percentAfterStep = 100
        if (audioManager != null)
            // Flags 0 changes the volume without asking the system to show its volume UI.
            audioManager!!.setStreamVolume(this.streamType, percentAfterStep, this.flags)
        return volumePercent
    }

    /**
     * 减少系统音量 step
     */
    fun decreaseVolume(): Int {
        // Rounds down instead. With max 15 and percent 46, floor(40 × 15 × 0.01) gives 6, and the
        // method returns 40.
        var percentAfterStep = Math.floor(((volumePercent - step) * maxVolume * 0.01).toDouble())
                .toInt()

        if (percentAfterStep <= 0)
            percentAfterStep = 0
        if (percentAfterStep >= 100)
            percentAfterStep = 100
        if (audioManager != null)
            audioManager!!.setStreamVolume(this.streamType, percentAfterStep, this.flags)
        return volumePercent
    }

    fun release() {
        audioManager = null
    }
}
