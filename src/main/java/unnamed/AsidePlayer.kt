/*
 * Plays one aside at a time. play turns the info's state into a pause, a resume or a fresh start
 * on the shared SoundPlayer, reloads lyrics when the aside id changes, and publishes lyrics,
 * position and id changes through LiveData. pause and resume handle focus loss, with a flag that
 * remembers whether audio was actually playing. clearPlayback and release stop the player. Every
 * start and stop of the progress timer uses the same scheduler task id, so a stop cancels
 * whichever timer is running.
 */
package unnamed

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import com.renvozo.wide.framework.model.MtLrcEntity
import java.io.File

class AsidePlayer {
    val progressLiveData = MutableLiveData<Int>()
    val lyricsLiveData = MutableLiveData<List<LrcLine>>()
    /**
     * Emits (new id, previous id). The first play sends -1 as the previous id, and clearPlayback
     * sends (-1, cleared id).
     */
    val asideIdLiveData = MutableLiveData<Pair<Int, Int>>()

    private val timerId = 9999 //任意Int，只要保证唯一可以了
    var asideInfo: AsideInfo? = null
        private set
    val lrcEntities = ArrayList<MtLrcEntity>()
    private var currentAsideId = -1

    private var wasPlayingBeforeFocusLoss = false

    fun play(context: Context, asideInfo: AsideInfo, playStateChange: Boolean = false) {
        wasPlayingBeforeFocusLoss = false
        // This must come before loadLrc, which reads the field rather than the parameter. Lyrics
        // reload only when the id differs from the last one played.
        this.asideInfo = asideInfo
        if (currentAsideId != asideInfo.id) {
            loadLrc()
        }

        when (asideInfo.palyState) {
            1 -> {
                SoundPlayer.getInstance().pause()
                stopProgressTimer(playStateChange)
            }
            2 -> {
                SoundPlayer.getInstance().resume()
                startProgressTimer()
            }
            else -> {
                // Starts from the beginning. On completion, the callback re-enters play with the
                // same info and playStateChange set to true, so a pass through state 1 also
                // publishes -1 as progress.
                SoundPlayer.getInstance().play(context, File(asideInfo.getMp3Path { AsideResourceUtil.getMp3Path(it) })) {
                    play(context, asideInfo, true)
                }
                startProgressTimer()
            }
        }

        asideIdLiveData.value = Pair(asideInfo.id, currentAsideId)
        currentAsideId = asideInfo.id
    }

    fun clearPlayback(asideInfo: AsideInfo) {
        SoundPlayer.getInstance().stop()
        stopProgressTimer(true)
        asideIdLiveData.value = Pair(-1, asideInfo.id)
    }

    fun resume() {
        // Resumes only if pause found audio playing. play clears the flag, so a paused aside stays
        // paused when focus returns.
        if (wasPlayingBeforeFocusLoss) {
            SoundPlayer.getInstance().resume()
            wasPlayingBeforeFocusLoss = false
            startProgressTimer()
        }
    }

    fun pause() {
        if (SoundPlayer.getInstance().isPlaying()) {
            wasPlayingBeforeFocusLoss = true
            SoundPlayer.getInstance().pause()
            // With the default flag the last progress value stays published, unlike clearPlayback,
            // which publishes -1.
            stopProgressTimer()
        }
    }

    fun release() {
        wasPlayingBeforeFocusLoss = false
        SoundPlayer.getInstance().stop()
        stopProgressTimer()
        asideInfo = null
    }

    private fun stopProgressTimer(playValueChange: Boolean = false) {
        DelayedTaskScheduler.getInstance().cancel(timerId)
        if (playValueChange) progressLiveData.value = -1
    }

    private fun loadLrc() {
        val lyricsList = ArrayList<LrcLine>()
        try {
            lrcEntities.clear()
            lrcEntities.addAll(fromJsonList(File(asideInfo?.getLrcPath { AsideResourceUtil.getJsonPath(it) }).readText(),
                    MtLrcEntity::class.java))
            lrcEntities.forEach {
                // Entity times are in seconds and become milliseconds; for example, startTime 1.5
                // gives 1500.
                lyricsList.add(LrcLine((it.startTime * 1000).toLong(), (it.endTime * 1000).toLong(), it.content))
            }
            lyricsLiveData.value = lyricsList
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure, such as an unreadable file or bad JSON, observers get one line at 0
            // ms holding the failure text, and a toast shows the same text. lrcEntities may be
            // left empty.
            lyricsList.clear()
            lyricsList.add(LrcLine(0, 0, ResourceUtils.getString(R.string.read_lrc_fail_community)))
            lyricsLiveData.value = lyricsList
            ToastUtils.show(ResourceUtils.getString(R.string.read_lrc_fail_community))
        }
    }

    private fun startProgressTimer() {
        // Polls every 500 ms. The position is MediaPlayer's value in milliseconds, or null when no
        // player exists.
        DelayedTaskScheduler.getInstance().postPeriodic(500, {
            progressLiveData.value = SoundPlayer.getInstance().getCurrentPosition()
        }, timerId)
    }
}
