package com.renvozo.wide.videotool.ui.camera.entity

/**
 * 录制状态
 */
enum class RecordCode {
    /**
     * 开始录制
     */
    OnStart,

    /**
     * 录制中
     */
    OnRecording,

    /**
     * 录制完成
     */
    OnSuccess,

    /**
     * 录制失败
     */
    OnFailed
}
