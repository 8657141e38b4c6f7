/*
 * Holds a single eagerly created instance with an editor level and a switch for the player log.
 */
package unnamed;

public class MvEditorConfig {
    private static final MvEditorConfig instance = new MvEditorConfig();
    /**
     * Starts at 7 until setLevel replaces it.
     */
    private int level = 7;

    private MvEditorConfig() {
    }

    public static MvEditorConfig getInstance() {
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public void setDebuggable(boolean debuggable) {
        // The value is logged only after logging has been switched to it.
        PlayerLog2.setEnabled(debuggable);
        PlayerLog2.info("MVEditorGlobalConfig", "logDebuggable:" + debuggable);
    }
}
