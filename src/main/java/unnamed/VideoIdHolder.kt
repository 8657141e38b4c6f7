/*
 * Immutable wrapper carrying a single video id string.
 */
package unnamed

class VideoIdHolder(val videoId: String)
