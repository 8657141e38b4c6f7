/* Stand-in for support-emoji's EmojiCompat (not served): no emoji font, so process returns the text unchanged. */
package android.support.text.emoji;

public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat();
                }
            }
        }
        return instance;
    }

    /** @throws IllegalStateException if {@link #init} has not been called */
    public static EmojiCompat get() {
        EmojiCompat compat = instance;
        if (compat == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return compat;
    }

    /**
     * Unlike the library, this works before any emoji font has loaded.
     */
    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }

    /** Configuration passed to {@link #init}. */
    public abstract static class Config {
        protected Config() {
        }
    }
}
