/*
 * Lets subclasses block callers until initialize has been called. awaitInitialized returns at once
 * when isInitialized is true; otherwise it waits on a one-count latch that initialize releases. An
 * interrupt while waiting is rethrown as IllegalAccessError.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * 初始化检测.
 */
public abstract class InitializationChecker implements Initializable {
    private CountDownLatch initLatch = new CountDownLatch(1);

    protected void awaitInitialized() {
        if(isInitialized()) return;
        final String simpleName = getClass().getName();
        Logger2.info("InitializerChecker", "Current %s not initialization.", simpleName);
        try {
            initLatch.await();
        } catch (InterruptedException e) {
            Logger2.info("InitializerChecker", "Await %s initialization error.", simpleName);
            throw new IllegalAccessError("You need call startInitialization() method. " + simpleName);
        }
    }

    @Override
    public void initialize() {
        initLatch.countDown();
    }
}
