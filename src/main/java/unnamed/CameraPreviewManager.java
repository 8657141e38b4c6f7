/*
 * Wires a camera preview pipeline from three parts: a surface engine that takes YUV camera bytes
 * and the SurfaceView, a render engine that runs frames through a segment-detection stage and a
 * texture-modifier stage, and an optional record engine fed by the surface engine. The inner
 * EngineListener relays callbacks between the engines. In double-thread mode it blocks the calling
 * thread on wait/notify locks until the render engine has finished preparing or stopping. Page
 * lifecycle calls and SurfaceHolder callbacks share the paused and surfaceCreated flags, and the
 * surface engine gets the holder only once both flags allow it. If the render thread fails to
 * start, the listener switches to single-thread mode, where render work runs inline on the calling
 * thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;

import com.renvozo.flycamera.engine.State;
import com.renvozo.flycamera.gles.exception.MTEglRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class CameraPreviewManager {

    private static final String TAG = "CameraPreviewManager";

    /**
     * 是否创建单独的 Gl 线程
     */
    private boolean glThreadEnabled = true;

    /**
     * 渲染帧回调
     */
    private PreviewCallbacks.InputFrameCallback inputFrameCallback;

    /**
     * Takes the camera YUV data and the preview surface. Its handler is handed to each
     * GlResourceLoader and, after a render-thread failure, to the render engine for its callbacks.
     */
    private MTSurfaceEngine surfaceEngine;

    /**
     * 预览 View
     */
    private LifecycleSurfaceView previewView;

    /**
     * 渲染引擎
     */
    private RenderEngine renderEngine;

    /**
     * 录制渲染引擎
     */
    private RecordEngine recordEngine;

    /**
     * 引擎回调
     */
    private EngineListener engineListener;

    /**
     * GL 上下文管理类
     */
    private volatile GlResourceLoader glResourceLoader = null;

    /**
     * error 回调
     */
    private EventListener errorNotifier;

    /**
     * gl listener
     */
    private RenderCallbacks.GlLifecycleListener glListener;

    /**
     * 纹理处理器
     */
    private TextureModifierProcessor textureProcessor;

    /**
     * 分割检测处理器
     */
    private SegmentDetectProcessor segmentProcessor;

    /**
     * 是否 create 预览界面
     */
    private volatile boolean surfaceCreated = false;


    /**
     * When true, size changes arrive through SurfaceCallback.surfaceChanged. When false, only
     * notifyViewport passes sizes on, taken from the frame rectangle it is given.
     */
    private boolean surfaceSizeEnabled = true;

    /**
     * 预览界面是否暂停(onPause)
     */
    private boolean paused = true;

    /**
     * Builds both engines and attaches every listener before starting them, so no lifecycle, frame
     * or error callback can fire without a receiver. The preview view and its holder callback are
     * created last.
     */
    public CameraPreviewManager(Context context, boolean isSurfaceMirror, EventListener errorNotifier) {
        this.errorNotifier = errorNotifier;

        List<InputReceiver> renderers = createRenderers();
        List<RenderStage> interceptors = createFrameInterceptors();
        renderEngine = new RenderEngine(renderers, interceptors);
        surfaceEngine = new MTSurfaceEngine(isSurfaceMirror);
        engineListener = new EngineListener();

        //设置渲染引擎生命周期的监听
        surfaceEngine.setEngineListener(engineListener);
        surfaceEngine.setFrameListener(engineListener);
        renderEngine.setLifeListener(engineListener);
        renderEngine.setErrorCallback(engineListener);

        // Starting happens here rather than in onResume, so both engines already run before the
        // page resumes; onResume only gates the hand-off of the surface.
        engineListener.startEngine();

        // Recording needs API 18 or later. On older versions, or when the RecordEngine constructor
        // throws, recordEngine stays null; the record methods below then do nothing and
        // getRecorder returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                recordEngine = new RecordEngine();
                recordEngine.bindRenderEngine(renderEngine);
                surfaceEngine.setFrameCallback(recordEngine);
            } catch (NoClassDefFoundError error) {
                error.printStackTrace();
                Log2.e(TAG, "hardcode initialization failure! NoClassDefFoundError mMTErrorNotifier：" + this.errorNotifier);
                if (this.errorNotifier != null) {
                    this.errorNotifier.onEvent(17, error.toString());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Log2.e(TAG, "hardcode initialization failure! Throwable");
                if (this.errorNotifier != null) {
                    this.errorNotifier.onEvent(17, throwable.toString());
                }
            }
        }

        //LifecycleSurfaceView 的 create的生命周期记录的 Callback
        previewView = new LifecycleSurfaceView(context);
        // This callback sets surfaceCreated and stops the engines when the surface is lost while
        // the page is not paused.
        previewView.getHolder().addCallback(new SurfaceCallback());
    }

    /**
     * 创建渲染Renderers
     *
     * @return List<InputReceiver>
     */
    private List<InputReceiver> createRenderers() {
        // Each processor is stored in a field as the list is built, which is why
        // setSegmentDetectCallback and setTextureModifier use them without null checks. The
        // segment stage is added ahead of the texture stage.
        List<InputReceiver> renderers = new ArrayList<>();
        segmentProcessor = new SegmentDetectProcessor();
        renderers.add(segmentProcessor);
        textureProcessor = new TextureModifierProcessor();
        renderers.add(textureProcessor);
        return renderers;
    }

    /**
     * 创建渲染FrameInterceptors
     *
     * @return List<RenderStage>
     */
    private List<RenderStage> createFrameInterceptors() {
        List<RenderStage> interceptors = new ArrayList<>();
        interceptors.add(new DefaultFrameInterceptor());
        return interceptors;
    }

    /**
     * 获取预览界面 View
     *
     * @return View
     */
    public View getPreviewView() {
        return previewView;
    }

    /**
     * 页面生命周期监听——onResume
     */
    public void onResume() {
        Log2.d(TAG, "[Lifecycle] onResume");
        // Cleared before the check, so a surface that was created during the pause is handed to
        // the surface engine now.
        paused = false;
        tryNotifySurfaceCreated();
    }


    /**
     * 页面生命周期监听——onPause
     */
    public void onPause() {
        Log2.d(TAG, "[Lifecycle] onPause");
        // Set before stopping, so the surfaceDestroyed callback that may follow sees paused and
        // does not stop the engines a second time. stopEngine blocks this thread until the render
        // engine's stop has completed.
        paused = true;
        engineListener.stopEngine();

    }

    /**
     * 页面生命周期监听——onDestroy
     */
    public void onDestroy() {
        Log2.d(TAG, "[Lifecycle] onDestroy");
        // Only the surface engine is destroyed here; the render engine's destroy call is made from
        // EngineListener.onReset.
        engineListener.releaseEngine();
    }

    /**
     * 初始化 YUV 数据相关
     *
     * @param width            宽度
     * @param height           高度
     */
    public void initYuv(int width, int height, int videoCaptureTime) {
        Log2.d(TAG, "initYUV");
        surfaceEngine.initYuv(width, height, videoCaptureTime);
    }

    public void setCameraId(int cameraId) {
        surfaceEngine.setRenderMaxFps(cameraId);
    }

    /**
     * 关闭预览
     */
    public void stopPreview() {
        surfaceEngine.requestFrame();
    }

    /**
     * 传送 YUV 数据
     *
     * @param yuvData YUV 数据
     */
    public void feedYuvFrame(byte[] yuvData) {
        // The Trace.begin and Trace.end pair brackets the hand-off of each camera buffer under the
        // section name MTReceiveYuv.
        Trace.begin("MTReceiveYuv");
        surfaceEngine.feedYuvData(yuvData);
        Trace.end();
    }

    /**
     * 在 GL 线程执行的任务
     *
     * @param runnable runnable
     */
    public void runOnGlThread(Runnable runnable) {
        renderEngine.post(runnable);
    }

    /**
     * 是否带水印
     *
     * @param recordWithWaterMark 是否带水印
     */
    public void setRecordWithWaterMark(boolean recordWithWaterMark) {
        Log2.d(TAG, "setRecordWithWaterMark");
        if (recordEngine != null) {
            recordEngine.setRecordWithWaterMark(recordWithWaterMark);
        }
    }

    /**
     * 获取录像核心类 Recorder
     *
     * @return Recorder
     */
    public Recorder getRecorder() {
        return recordEngine != null ? recordEngine.getRecorder() : null;
    }

    /**
     * 开启录制功能
     *
     * @param buffer 缓冲区
     * @param width  录制视频的宽度
     */
    public void startRecord(DoubleBuffer buffer, int width) {
        if (recordEngine != null) {
            recordEngine.startRecord(buffer, width);
        }
    }

    /**
     * 设置编码视频以 X 轴镜像
     *
     * @param xMirror 是否以 X 轴镜像
     */
    public void setXMirrorWhenRecord(boolean xMirror) {
        Log2.d(TAG, "setXMirrorWhenRecord");
        if (recordEngine != null) {
            recordEngine.setXMirrorWhenRecord(xMirror);
        }
    }

    /**
     * 设置录制速度
     *
     * @param recordSpeed 录制速度
     */
    public void setRecordSpeed(float recordSpeed) {
        Log2.d(TAG, "setRecordSpeed");
        if (recordEngine != null) {
            recordEngine.setRecordSpeed(recordSpeed);
        }
    }

    /**
     * 设置录制的方向
     *
     * @param recordOrientation 录制的方向
     */
    public void setRecordOrientation(int recordOrientation) {
        Log2.d(TAG, "setRecordOrientation");
        if (recordEngine != null) {
            recordEngine.setRecordOrientation(recordOrientation);
        }
    }

    /**
     * 设置图像处理方向
     *
     * @param frameProcessOrientation 图像处理方向
     */
    public void setProcessOrientation(int frameProcessOrientation) {
        Log2.d(TAG, "setProcessOrientation");
        surfaceEngine.setProcessOrientation(frameProcessOrientation);
    }

    /**
     * 设置 hint
     *
     * @param hint hint
     */
    public void setHint(boolean hint) {
        Log2.d(TAG, "setHint");
        surfaceEngine.setHint(hint);
    }

    /**
     * 设置录像的时间戳
     *
     * @param timeStamp 时间戳
     */
    public void setRecordTimestamp(long timeStamp) {
        if (recordEngine != null) {
            recordEngine.setRecordTimestamp(timeStamp);
        }
    }

    /**
     * 设置 SurfaceTexture 尺寸
     *
     * @param width  宽度
     * @param height 高度
     */
    public void setSurfaceTextureSize(int width, int height) {
        Log2.d(TAG, "setSurfaceTextureSize");
        surfaceEngine.setSurfaceTextureSize(width, height);
    }

    /**
     * 设置有效区域
     */
    public void setValidRect(RectF validRect) {
        Log2.d(TAG, "setValidRect");
        surfaceEngine.setValidRect(validRect);
    }

    /**
     * 设置数据帧回调
     *
     * @param cameraSource 数据帧回调
     * @param width        宽度
     * @param height       高度
     */
    public void setFrameDataCallback(PreviewCallbacks.CameraSource cameraSource, int width, int height) {
        Log2.d(TAG, "setFrameDataCallback");
        surfaceEngine.setPreviewConfig(cameraSource, width, height);
    }

    /**
     * 设置 Surface 是否有效监听
     *
     * @param surfaceTextureListener Surface 是否有效监听
     */
    public void setSurfaceTextureListener(RenderCallbacks.SurfaceTextureListener surfaceTextureListener) {
        Log2.d(TAG, "setSurfaceTextureListener");
        surfaceEngine.addSurfaceTextureListener(surfaceTextureListener);
    }

    /**
     * 设置为第一帧
     */
    public void resetIsFirstFrame() {
        Log2.d(TAG, "resetIsFirstFrame");
        surfaceEngine.resetIsFirstFrame();
    }

    /**
     * 设置第一帧渲染回调
     *
     * @param firstFrameCallback 第一帧渲染回调
     */
    public void setFirstFrameRenderCallback(PreviewCallbacks.FirstFrameCallback firstFrameCallback) {
        Log2.d(TAG, "setFirstFrameRenderCallback");
        surfaceEngine.setFirstFrameRenderCallback(firstFrameCallback);
    }

    /**
     * 设置输入帧回调
     *
     * @param inputFrameCallback 输入帧回调
     */
    public void setInputFrameCallback(PreviewCallbacks.InputFrameCallback inputFrameCallback) {
        // Only stored here. EngineListener.onFrameRendered calls it for each rendered frame,
        // before the frame is returned to the surface engine.
        this.inputFrameCallback = inputFrameCallback;
    }

    /**
     * 设置水印图
     *
     * @param watermarkBitmap 水印图
     * @param rotation        旋转
     * @param watermarkSize   水印大小
     */
    public void setWaterMark(Bitmap watermarkBitmap, int rotation, Size2 watermarkSize) {
        Log2.d(TAG, "setWaterMark");
        // Rotation and size travel to the render engine packed into one TextureParams next to the
        // bitmap.
        TextureParams textureParams = new TextureParams();
        textureParams.setRotation(rotation);
        textureParams.setSize(watermarkSize);
        renderEngine.setWaterMark(watermarkBitmap, textureParams);
    }

    /**
     * 设置人体分割回调
     *
     * @param callback 人体分割回调
     */
    public void setSegmentDetectCallback(PreviewCallbacks.SegmentDetectCallback callback) {
        Log2.d(TAG, "setSegmentDetectCallback");
        // segmentProcessor is created in the constructor through createRenderers, so it is never
        // null here.
        segmentProcessor.setCallback(callback);
    }

    /**
     * 设置相机数据的纹理处理回调
     *
     * @param textureModifier 相机数据的处理回调
     */
    public void setTextureModifier(RenderCallbacks.TextureModifier textureModifier) {
        Log2.d(TAG, "setTextureModifier");
        // textureProcessor, like segmentProcessor, is set by createRenderers during construction
        // and is never null here.
        textureProcessor.setTextureModifier(textureModifier);
    }

    /**
     * 设置 GL 生命周期监听
     *
     * @param listener 生命周期监听
     */
    public void setGlListener(RenderCallbacks.GlLifecycleListener listener) {
        Log2.d(TAG, "setGLListener");
        this.glListener = listener;
    }

    /**
     * 设置录制事件监听
     *
     * @param listener 回调
     */
    public void setRecordEventListener(PreviewFrameListener listener) {
        if (recordEngine != null) {
            recordEngine.setRecordEventListener(listener);
        }
    }

    /**
     * 设置自定义的摄像头预览大小
     *
     * @param width  宽度
     * @param height 高度
     */
    public void setPreviewSize(int width, int height) {
        Log2.d(TAG, "setPreviewSize");
        surfaceEngine.setSurfaceSize(width, height);
    }

    /**
     * 当 surface 创建好，并且页面没有 pause 的时候，notify 给 surfaceEngine
     */
    private void tryNotifySurfaceCreated() {
        Log2.d(TAG, "[Lifecycle] tryNotifySurfaceCreated invoked");
        // The holder goes out only when the surface exists and the page is resumed, so whichever
        // of onResume and surfaceCreated comes second makes the call. Example: surfaceCreated
        // fires while paused is true, so only the log line runs; a later onResume clears paused,
        // and the surface engine then receives the holder.
        if (surfaceCreated && !paused) {
            Log2.d(TAG, "[Lifecycle] notify MTSurfaceEngine surface is created");
            surfaceEngine.surfaceCreated(previewView.getHolder());
        } else {
            Log2.d(TAG, "[Lifecycle] can not notify MTSurfaceEngine " + "surfaceCreated due to mIsPaused=" + paused + " mSurfaceCreated=" + surfaceCreated);
        }
    }

    /**
     * 设置 handler 事件
     *
     * @param handler handler 事件
     */
    public void setEventHandler(Handler handler) {
        surfaceEngine.setCameraHandler(handler);
    }

    /**
     * 是否设置预览界面的大小
     *
     * @param enabled 是否设置预览界面的大小
     */
    public void setSurfaceSizeEnabled(boolean enabled) {
        this.surfaceSizeEnabled = enabled;
        surfaceEngine.setEngineMirror(enabled);
    }

    /**
     * CameraPreview 的尺寸发生改变时回调
     *
     * @param frame 区域
     */
    public void notifyViewport(Rect frame) {
        // Used only when sizes come from the page instead of the holder. The holder is passed as
        // null and the format as 0; for example, a frame of Rect(0, 0, 1080, 1920) becomes
        // surfaceChanged(null, 0, 1080, 1920).
        if (!surfaceSizeEnabled) {
            surfaceEngine.surfaceChanged(null, 0,
                    frame.width(), frame.height());
        }
    }

    /**
     * 错误回调设置
     *
     * @param notifier 错误回调
     */
    public void setErrorNotifier(EventListener notifier) {
        // The new notifier also receives the later event 18 from EngineListener.onError. Failures
        // during construction were already sent to the notifier given to the constructor.
        this.errorNotifier = notifier;
        surfaceEngine.setErrorListener(notifier);
    }

    public void setCameraOrientation(int orientation){
        surfaceEngine.setEngineRotation(orientation);
    }

    /**
     * 引擎回调实现类
     */
    class EngineListener implements RenderEngine.LifecycleListener, RenderEngine.ErrorCallback, EngineCallback, PipelineCallback {

        /**
         * 是否是双线程模式
         * 如果 GL 线程创建等失败了，会切换到单线程模式
         */
        private volatile boolean mIsDoubleThreadMode = true;

        /**
         * 是否要重新创建 egl 上下文
         */
        private volatile boolean mIsNeedRecreateContext = false;

        //=======================wait/notify locks===================
        private final Object mStopLock = new Object();
        /**
         * onRenderEvent waits on this lock after asking the render engine to prepare.
         * onPrepareSuccess, or a code-1 onError, wakes it.
         */
        private final Object mPrepareLock = new Object();
        /**
         * stopEngine waits on this lock until onStateChanged has finished stopping the render
         * engine. onStateChanged in turn waits on mStopLock until onStopAfter runs.
         */
        private final Object mReleaseLock = new Object();

        private EngineListener() {
        }

        /**
         * Surface 引擎的 EGL 上下文创建后的回调
         *
         * @param contextHolder 创建好的 EGL 上下文
         */
        @Override
        public void onRenderEvent(EglContextHolder contextHolder) {
            Log2.d(TAG, "onSurfaceEngineEglContextCreated");
            // The request carries the EGL context and the preview holder that the render engine
            // prepares against.
            RenderEngine.PrepareRequest request = new RenderEngine.PrepareRequest();
            request.setConfig(contextHolder);
            request.setExtra(previewView.getHolder());
            long start = System.currentTimeMillis();
            if (mIsDoubleThreadMode) {
                // prepare is called while mPrepareLock is held, and onPrepareSuccess needs the
                // same lock to notify. A wake-up from another thread therefore cannot arrive
                // before wait has released the lock.
                synchronized (mPrepareLock) {
                    try {
                        renderEngine.prepare(request);
                        mPrepareLock.wait();
                        // Set by onError after the render thread failed. The surface engine
                        // rebuilds its context and the render engine is prepared inline on this
                        // thread. The flag is then cleared, so the rebuild applies to this one
                        // prepare only.
                        if (mIsNeedRecreateContext) {
                            surfaceEngine.recreateEngine();
                            renderEngine.prepareOnThread(request);
                            mIsNeedRecreateContext = false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log2.e(TAG, "render engine prepare interrupted exception!");
                    } finally {
                        Log2.d(TAG, "surface prepare wait cost time:" + (System.currentTimeMillis() - start));
                    }
                }
            } else {
                // Single-thread mode after a fallback: prepare runs on the calling thread with
                // nothing to wait for.
                renderEngine.prepareOnThread(request);
            }
        }

        /**
         * Stops the render engine and blocks until that is done. In double-thread mode it waits on
         * mStopLock for onStopAfter; in single-thread mode stopOnThread runs inline. Either way
         * the finally block wakes stopEngine on mReleaseLock, even after an interrupt.
         */
        @Override
        public void onStateChanged(State state) {
            Log2.d(TAG, "[Lifecycle] onSurfaceEngineStopBefore");
            long start = System.currentTimeMillis();
            synchronized (mStopLock) {
                try {
                    if (mIsDoubleThreadMode) {
                        renderEngine.stop();
                        mStopLock.wait();
                    } else {
                        renderEngine.stopOnThread();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log2.e(TAG, "[Lifecycle] handleStop interrupted!");
                } finally {
                    Log2.d(TAG, "[Lifecycle] stop others. cost time:" + (System.currentTimeMillis() - start));
                    synchronized (mReleaseLock) {
                        mReleaseLock.notifyAll();
                    }
                }
            }
        }

        @Override
        public void onReset() {
            Log2.d(TAG, "onSurfaceEngineDestroy");
            renderEngine.destroy();
        }

        /**
         * Double-thread mode queues the frame for the render thread, while single-thread mode
         * renders it inline on the caller's thread.
         */
        @Override
        public void onPipelineReady(PipelineContext frame) {
            if (mIsDoubleThreadMode) {
                renderEngine.postFrame(frame);
            } else {
                renderEngine.processFrame(frame);
            }
        }

        /**
         * The input-frame callback sees each frame before it goes back to the surface engine under
         * the same request code.
         */
        @Override
        public void onFrameRendered(int requestCode, PipelineContext pipelineFrame) {
            if (inputFrameCallback != null) {
                inputFrameCallback.onFrameRendered(requestCode, pipelineFrame);
            }
            surfaceEngine.returnFrame(requestCode, pipelineFrame);
        }

        /**
         * RenderEngine 生命周期的回调（Prepare 创建后的 回调）
         *
         * @param contextHolder 创建好的 EGL 上下文
         */
        @Override
        public void onPrepareSuccess(EglContextHolder contextHolder) {
            Log2.d(TAG, "onRenderEnginePrepareAfter");
            // A non-null loader here means onStopBefore has not run since the previous prepare;
            // the case is logged and the field is then assigned the new loader.
            if (glThreadEnabled) {
                if (glResourceLoader != null) {
                    Log2.e(TAG, "has it finished the onRenderEngineStopAfter method??");
                }
                // Building the loader blocks this callback until the loader's thread has made its
                // EGL context current or failed trying.
                glResourceLoader = new GlResourceLoader(contextHolder, surfaceEngine.getHandler());
            }

            // A local copy, so a concurrent setGlListener cannot change the field between the null
            // check and the call.
            RenderCallbacks.GlLifecycleListener listener = glListener;
            if (listener != null) {
                listener.onGlCreated();
            }

            // The notify comes last, so the loader and the GL listener are set up before
            // onRenderEvent wakes and returns.
            synchronized (mPrepareLock) {
                mPrepareLock.notifyAll();
            }
        }

        /**
         * RenderEngine 生命周期的回调（render engine 将要结束）
         *
         * @param state 结束状态
         */
        @Override
        public void onStopBefore(State state) {
            Log2.d(TAG, "[Lifecycle] onRenderEngineStopBefore");
            // Released and nulled, so the next onPrepareSuccess finds no leftover loader.
            // onGlDestroyed is reported only when the stop state equals GL_CREATED.
            if (glResourceLoader != null) {
                glResourceLoader.release();
                glResourceLoader = null;
            }
            if (state.equals(State.GL_CREATED)) {
                RenderCallbacks.GlLifecycleListener listener = glListener;
                if (listener != null) {
                    listener.onGlDestroyed();
                }
            }
            Log2.d(TAG, "[Lifecycle] releaseGLResources success");
        }

        /**
         * RenderEngine 生命周期的回调（render engine 结束）
         *
         * @param state 结束状态
         */
        @Override
        public void onStopAfter(State state) {
            Log2.d(TAG, "[Lifecycle] onRenderEngineStopAfter");
            // Wakes onStateChanged, which holds mStopLock while calling stop and then waits on it.
            synchronized (mStopLock) {
                mStopLock.notifyAll();
            }
        }

        void startEngine() {
            renderEngine.start();
            surfaceEngine.start();
        }

        void stopEngine() {
            long start = System.currentTimeMillis();
            // The caller, onPause or surfaceDestroyed, blocks here until onStateChanged notifies
            // mReleaseLock at the end of its stop. setStopping is raised on the render engine
            // before the surface engine is asked to stop. Both happen under the lock, so a notify
            // from another thread has to wait until this wait has begun.
            synchronized (mReleaseLock) {
                renderEngine.setStopping(true);
                surfaceEngine.stop();
                try {
                    mReleaseLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Log2.d(TAG, "[Lifecycle] stopEngine wait ar release cost time:" + (System.currentTimeMillis() - start));
                }
            }
        }

        void releaseEngine() {
            surfaceEngine.destroy();
        }

        /**
         * RenderEngine 错误监听
         *
         * @param errorCode         错误码
         * @param errorDetailString 错误原因
         */
        @Override
        public void onError(int errorCode, String errorDetailString) {
            Log2.e(TAG, "onRenderEngineError!" + errorCode);
            // Only error code 1 is acted on; any other code is just logged. A code-1 error that
            // arrives after the switch to single-thread mode throws MTEglRuntimeException.
            if (errorCode == 1) {
                Log2.e(TAG, "onRenderEngineError mIsDoubleThreadMode:" + mIsDoubleThreadMode);
                if (!mIsDoubleThreadMode) {
                    throw new MTEglRuntimeException("single thread mode init error! " + errorDetailString);
                }
                // Fallback: render callbacks move to the surface engine's handler, and frames and
                // prepares run inline from now on. The recreate flag is set before the notify, so
                // the waiting onRenderEvent sees it when it wakes and rebuilds the context. The
                // notifier then gets event 18 with the detail text.
                renderEngine.setCallbackHandler(surfaceEngine.getHandler());
                mIsDoubleThreadMode = false;
                mIsNeedRecreateContext = true;
                synchronized (mPrepareLock) {
                    mPrepareLock.notify();
                }
                if (errorNotifier != null) {
                    errorNotifier.onEvent(18, errorDetailString);
                }
            }
        }
    }

    /**
     * Surface 生命周期的回调
     */
    class SurfaceCallback implements SurfaceHolder.Callback {
        private SurfaceCallback() {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log2.d(TAG, "[Lifecycle] surfaceCreated");
            // The surface engine receives the holder only if the page is not paused at this
            // moment; otherwise onResume passes it on later.
            surfaceCreated = true;
            tryNotifySurfaceCreated();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log2.d(TAG, "[Lifecycle] surfaceChanged");
            // Holder sizes pass through only in this mode; with the flag off, notifyViewport is
            // the only source of sizes.
            if (surfaceSizeEnabled) {
                surfaceEngine.surfaceChanged(holder, format, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log2.d(TAG, "[Lifecycle] surfaceDestroyed");
            // Cleared so a later onResume does not hand a lost surface to the surface engine. When
            // the page is paused, onPause has already stopped the engines, so only a surface lost
            // while resumed triggers a stop here.
            surfaceCreated = false;
            if (!paused) {
                Log2.d(TAG, "[Lifecycle] surfaceDestroyed mIsPaused is false, try stopEngine");
                engineListener.stopEngine();
            }
        }
    }
}
