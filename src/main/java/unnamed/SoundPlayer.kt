/*
 * Wraps a single MediaPlayer behind one process-wide instance. play tears down any previous
 * player, creates a player for the file, starts it and requests music audio focus. pause, resume
 * and stop act on the current player and do nothing once it is gone. Any audio focus change,
 * including a gain, pauses playback.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.support.annotation.MainThread
import java.io.File

/**
 * 播放器
 */
@MainThread
class SoundPlayer private constructor() : AudioManager.OnAudioFocusChangeListener {

    companion object {
        private var instance: SoundPlayer? = null

        fun getInstance(): SoundPlayer {
            if (instance == null) {
                instance = SoundPlayer()
            }

            return instance as SoundPlayer
        }
    }

    private var mediaPlayer: MediaPlayer? = null
    private var audioManager: AudioManager? = null

    fun play(context: Context, file: File, block: ()->Unit) {
        // Releases the previous player first, so a missing file leaves nothing playing.
        stop()

        if (!file.exists()) return

        paused = false
        // MediaPlayer.create returns null when the file cannot be prepared. play then returns with
        // no player and no focus request.
        mediaPlayer = MediaPlayer.create(context, Uri.parse(file.absolutePath)) ?: return
        mediaPlayer!!.start()
        mediaPlayer?.setOnCompletionListener {
            block()
        }

        if (audioManager == null) {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }
        audioManager?.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    fun pause() {
        mediaPlayer?.pause()
    }

    fun resume() {
        mediaPlayer?.start()
        paused = false
    }

    fun stop() {
        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        mediaPlayer = null
        // Clearing the manager makes the next play fetch it again from the context.
        audioManager = null
    }

    fun isPlaying(): Boolean {
        return (mediaPlayer?.isPlaying ?: false)
    }

    fun getCurrentPosition(): Int? {
        return mediaPlayer?.currentPosition
    }

    private var paused = false
    override fun onAudioFocusChange(focusChange: Int) {
        pause()
    }
}
