package com.renvozo.wide.videotool.ui.camera.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The record button: holding it records a section, lifting the finger stops it. Once the bar is
 * full a tap goes on to the next step.
 */
class RecordButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface RecordListener {
        val canSwitchCamera: Boolean
        val isMaxReached: Boolean
        fun setRecordingState(recording: Boolean)
        fun checkStorageSpace(action: () -> Unit)
        fun onNextClicked()
    }

    private var listener: RecordListener? = null

    var isRecording = false
        private set

    fun setRecordListener(listener: RecordListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a listener, touches are not consumed.
        val l = listener ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> when {
                // Once the bar is full, a press moves on to the next step instead of recording.
                l.isMaxReached -> l.onNextClicked()
                // Recording starts only when checkStorageSpace runs the action it was given.
                l.canSwitchCamera -> l.checkStorageSpace { setRecording(true) }
            }
            // A cancel counts as a lift, so recording also stops when a parent takes the gesture.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopRecord()
        }
        // Consuming every event, including the down, is what brings the later up and cancel here.
        return true
    }

    fun stopRecord() {
        // Does nothing when not recording, so repeated ups notify the listener once.
        if (isRecording) setRecording(false)
    }

    /** Shows the button as full once no more can be recorded. */
    fun refresh() {
        isActivated = listener?.isMaxReached == true
    }

    private fun setRecording(recording: Boolean) {
        isRecording = recording
        isSelected = recording
        listener?.setRecordingState(recording)
    }
}
