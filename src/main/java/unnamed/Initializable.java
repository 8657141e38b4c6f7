package unnamed;

import android.support.annotation.AnyThread;
import android.support.annotation.WorkerThread;

/**
 * Run initialize() on a worker thread; isInitialized() may be called from any thread.
 */
public interface Initializable {
    /**
     * 是否已完成初始化化
     *
     * @return boolean {@code true} 是, {@code false} 否
     */
    @AnyThread
    boolean isInitialized();

    /**
     * 开始初始化
     */
    @WorkerThread
    void initialize();
}
