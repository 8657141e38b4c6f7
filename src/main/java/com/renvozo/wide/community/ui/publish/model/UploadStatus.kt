/*
 * Four upload states: none, in progress, success or failure.
 */
package com.renvozo.wide.community.ui.publish.model

enum class UploadStatus{
    None,
    Uploading,
    Success,
    Fail}
