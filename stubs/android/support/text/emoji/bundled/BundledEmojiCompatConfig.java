/* Stand-in for support-emoji-bundled's BundledEmojiCompatConfig (not served): carries no font. */
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(Context context) {
        // No font loader here; the library's loads its bundled emoji font.
        super();
    }
}
