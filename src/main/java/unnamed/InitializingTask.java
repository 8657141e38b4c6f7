/*
 * Runs initialize and then the optional follow-up task, but only when the Initializable reports
 * itself uninitialized; otherwise neither runs.
 */
package unnamed;

public class InitializingTask implements Runnable {
    private final Initializable initializable;
    private final Runnable task;

    public InitializingTask(Initializable initializable, Runnable runnable) {
        this.initializable = initializable;
        this.task = runnable;
    }

    @Override
    public void run() {
        if (initializable.isInitialized()) {
            return;
        }

        initializable.initialize();

        if(task != null) {
            task.run();
        }
    }
}
