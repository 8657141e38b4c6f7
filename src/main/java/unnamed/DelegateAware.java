/*
 * Lets a scheduler be handed the scheduler that replaces it, as TaskScheduler.swapDelegate does.
 */
package unnamed;

interface DelegateAware {
    void setDelegate(Scheduler delegate);
}
