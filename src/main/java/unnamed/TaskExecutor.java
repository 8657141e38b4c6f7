/*
 * Provides a lazily created, process-wide TaskExecutor that forwards disk-IO work, main-thread
 * posts and the main-thread check to a delegate initialised to a DefaultTaskExecutor. Two static
 * Executor objects route plain execute calls through getInstance(), so the singleton can be handed
 * to code that expects a java.util.concurrent.Executor.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import android.arch.core.executor.DefaultTaskExecutor;

import java.util.concurrent.Executor;

/**
 * Singleton {@link android.arch.core.executor.TaskExecutor} that delegates all tasks to a {@link DefaultTaskExecutor}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TaskExecutor extends android.arch.core.executor.TaskExecutor {

  /**
   * Declared volatile so that, with the double-checked locking in getInstance, other threads never
   * see a partially constructed instance.
   */
  private static volatile TaskExecutor instance;
  // 获取主线程 (UI)thread 中的Executor
  @NonNull
  private static final Executor mainThreadExecutor = new Executor() {

    @Override
    public void execute(@NonNull Runnable command) {
      // The instance is resolved on every call rather than captured, so this executor works even
      // if it is used before anything else has called getInstance.
      getInstance().postToMainThread(command);
    }
  };

  // 获取I/O处理thread 中的Executor
  @NonNull
  private static final Executor diskIOExecutor = new Executor() {

    @Override
    public void execute(@NonNull Runnable command) {
      getInstance().executeOnDiskIO(command);
    }
  };

  //使用默认 Executor 的代理
  @NonNull
  private android.arch.core.executor.TaskExecutor defaultDelegate = new DefaultTaskExecutor();

  //当前使用的代理
  @NonNull
  private android.arch.core.executor.TaskExecutor delegate = defaultDelegate;

  /**
   * 私有化 Executor 的创建，使用单例模式
   */
  private TaskExecutor() {
  }

  /**
   * @return The singleton TaskExecutor instance.
   */
  @NonNull
  public static TaskExecutor getInstance() {
    // The fast path skips the lock once the instance exists. The second null check inside the lock
    // stops two racing threads from each creating one.
    if (instance != null) {
      return instance;
    }
    synchronized (TaskExecutor.class) {
      if (instance == null) {
        instance = new TaskExecutor();
      }
    }
    return instance;
  }

  @Override
  public void executeOnDiskIO(Runnable runnable) {
    // Every override forwards to delegate unchanged, so threading behaviour is whatever the
    // delegate provides.
    delegate.executeOnDiskIO(runnable);
  }

  @Override
  public void postToMainThread(Runnable runnable) {
    delegate.postToMainThread(runnable);
  }

  @NonNull
  public static Executor getMainThreadExecutor() {
    return mainThreadExecutor;
  }

  @NonNull
  public static Executor getDiskIOExecutor() {
    return diskIOExecutor;
  }

  @Override
  public boolean isMainThread() {
    return delegate.isMainThread();
  }
}
