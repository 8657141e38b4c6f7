package unnamed

/**
 * Loads images (the share thumbnails decode through here).
 */
object ImageLoader {

    /** Decodes the file down-sampled to about maxWidth x maxHeight. */
    fun decodeFile(path: String, maxWidth: Int, maxHeight: Int) = BitmapUtils.decodeFile(path, maxWidth, maxHeight)
}
