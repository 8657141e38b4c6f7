/*
 * Publish job states; PublishInfo parcels them by name, so renaming breaks restore.
 */
package com.renvozo.wide.community.ui.publish.model

enum class State{
    Publishing,
    Success,
    Failure
}
