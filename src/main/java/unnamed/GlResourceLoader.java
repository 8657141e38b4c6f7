/*
 * Runs a dedicated HandlerThread with an EGL context built from the given EglContextHolder and
 * made current on a 1×1 surface, so work posted to that thread runs with a current context. The
 * constructor blocks on a two-party CyclicBarrier until the thread's setup finishes, whether setup
 * succeeded or threw. release posts the teardown to the same thread and then ends the thread, so
 * the context is destroyed on the thread that made it current.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class GlResourceLoader {
    private static final String TAG = "GLResourceLoadThread";

    private EglCore eglCore;
    private CameraFrameSource eglSurface;

    /**
     * Nulled by release: right away on the calling thread from API 18, and by the GL thread itself
     * below API 18.
     */
    private volatile Handler glHandler;
    /**
     * True only when setup got as far as making the surface current; release skips the teardown
     * otherwise.
     */
    private boolean contextReady;
    private HandlerThread glThread;
    private final CyclicBarrier startBarrier = new CyclicBarrier(2);


    private Handler callbackHandler;


    /**
     * @param contextHolder 新建 GL 线程的上下文
     */
    public GlResourceLoader(final EglContextHolder contextHolder, Handler handler) {
        Log2.d(TAG, "[Lifecycle] new GLThread");
        callbackHandler = handler;
        glThread = new HandlerThread("GLResourceLoadThread");
        glThread.start();
        // Bound to the new thread's looper, so everything posted to it runs on the GL thread in
        // posting order.
        glHandler = new Handler(glThread.getLooper());
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                Log2.d(TAG, "[Lifecycle] create context");
                try {
                    eglCore = new EglCore.Builder().setContextHolder(contextHolder).build();
                    Log2.i(TAG, "[EGLLifecycle] EglCore build:" + eglCore);
                    eglSurface = new CameraFrameSource(eglCore, 1, 1);
                    Log2.i(TAG, "[EGLLifecycle] Surface mEGLSurface create:" + eglSurface);
                    // Holds the result of makeCurrent; an exception thrown earlier leaves it
                    // false.
                    contextReady = eglSurface.makeCurrent();
                    Log2.d(TAG, "create context end");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log2.e(TAG, "create context error!");
                } finally {
                    // Awaiting in finally releases the constructor even when setup threw. An
                    // interrupt here breaks the barrier, so the constructor's await ends with
                    // BrokenBarrierException instead of hanging.
                    try {
                        startBarrier.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log2.e(TAG, "create context await error!  InterruptedException");
                    } catch (BrokenBarrierException e) {
                        e.printStackTrace();
                        Log2.e(TAG, "create context await error!  BrokenBarrierException");
                    }
                }
            }
        });

        long startTime = System.currentTimeMillis();
        Log2.d(TAG, "start waiting create gl resource thread:" + startTime);
        try {
            startBarrier.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log2.d(TAG, "waitting shared context created InterruptedException");
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
            Log2.d(TAG, "waitting shared context created BrokenBarrierException");
        } finally {
            Log2.d(TAG, "[Lifecycle] waitting shared context created " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * 结束当前的 GLThread
     */
    public void release() {
        Log2.d(TAG, "[Lifecycle] release");
        Handler handler = glHandler;
        if (handler == null) {
            Log2.e(TAG, "release error! mHandler is null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log2.d(TAG, "[Lifecycle] destroy context");
                // The teardown makes the surface current again before releasing it, and is skipped
                // entirely when setup never made the context current.
                if (contextReady) {
                    if (eglSurface != null) {
                        eglSurface.makeCurrent();
                        eglSurface.release();
                        eglSurface = null;
                    }
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    contextReady = false;
                }
                Log2.d(TAG, "[Lifecycle] release success");
                // Below API 18 there is no quitSafely, so the thread quits itself after the
                // teardown has run.
                if (Build.VERSION.SDK_INT < 18) {
                    glThread.quit();
                    glThread = null;
                    glHandler = null;
                }
            }
        });

        // quitSafely still runs messages already queued, including the teardown just posted, and
        // only then stops the looper.
        if (Build.VERSION.SDK_INT >= 18) {
            glThread.quitSafely();
            glThread = null;
            glHandler = null;
        }
    }
}
