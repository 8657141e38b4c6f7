/*
 * Sets up EmojiCompat with the emoji font bundled in the app, using the application context from
 * AppContext.
 */
package unnamed

import android.support.text.emoji.EmojiCompat
import android.support.text.emoji.bundled.BundledEmojiCompatConfig

object EmojiInitializer {
fun init() {
    EmojiCompat.init(BundledEmojiCompatConfig(AppContext.getApplication()))
}
}
