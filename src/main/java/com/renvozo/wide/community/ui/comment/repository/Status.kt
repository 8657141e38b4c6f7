package com.renvozo.wide.community.ui.comment.repository

/**
 * @describe Paging 加载过程中的状态
 */
enum class Status {
    RUNNING,//加载中
    /**
     * SUCCESS and COMPLETE are separate states; neither implies the other.
     */
    SUCCESS,//加载成功
    FAILED,//加载失败
    COMPLETE//加载完成

}
