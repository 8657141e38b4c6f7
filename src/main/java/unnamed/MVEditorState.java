/*
 * Holds the flags MVEditorImpl uses to defer an apply requested before the native framework is
 * created, and to run that apply once creation is reported. The fields are volatile, so their
 * writes are visible to any thread that reads them.
 */
package unnamed;

public class MVEditorState {

    private volatile boolean nativeFrameworkInitialized;
    private volatile boolean initNeedApplyAsync;


    /**
     * Set true by each prepare step that runs to completion.
     */
    private volatile boolean ready;

    public boolean isNativeFrameworkInitialized() {
        return nativeFrameworkInitialized;
    }

    public void setNativeFrameworkInitialized(boolean nativeFrameworkInitialized) {
        PlayerLog2.info("MVEditorState", "setIsNativeFrameworkInitialized:" + nativeFrameworkInitialized);
        this.nativeFrameworkInitialized = nativeFrameworkInitialized;
    }

    public boolean isInitNeedApplyAsync() {
        return initNeedApplyAsync;
    }

    public void setInitNeedApplyAsync(boolean initNeedApplyAsync) {
        PlayerLog2.info("MVEditorState", "setIsInitNeedApplyAsync:" + initNeedApplyAsync);
        this.initNeedApplyAsync = initNeedApplyAsync;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

}
