/*
 * Runs a GL pipeline on its own HandlerThread. start creates the thread and handler, prepare
 * builds an EglCore and renders every output stage into it, postFrame queues a PipelineContext
 * plus a message, stop frees GL resources and destroy quits the thread. Each preview frame draws
 * the camera texture into the DoubleBuffer's read FBO, lets every InputReceiver process it, then
 * passes the write texture to every RenderStage. Capture frames instead read the buffers into
 * bitmaps. state moves from THREAD_QUITED to THREAD_RUNNING to GL_CREATED and back, and start must
 * precede the other public calls because they post through the handler it creates.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.renvozo.flycamera.engine.State;
import com.renvozo.flycamera.gles.exception.MTEglCheckRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 功能: 1、Engine生命周期管理，创建EGLCore管理
 * 2、 两个核心消息 接收相机预览帧 以及 输出预览帧
 * 3、 输出到多个outputReceiver
 * 4、 DoubleBuffer读写
 */
public class RenderEngine {
    // 引擎生命周期及帧渲染回调
    public interface EngineListener {
        // 准备成功，返回Engine的创建的egl配置
        void onPrepareSuccess(EglContextHolder eglConfig);

        // 渲染结束
        void onFrameRendered(int type, PipelineContext pipelineContext);

        // 停止之前
        void onStopBefore(@NonNull State state);

        // 停止之后
        void onStopAfter(@NonNull State state);
    }

    public interface EngineErrorCallback {
        void onError(int type, String msg);
    }

    /**
     * Message codes handled by RenderHandler on the render thread.
     */
    private static final int MSG_Prepare = 1;
    private static final int MSG_ON_FRAME_AVAILABLE = 2;
    private static final int MSG_RELEASE = 3;
    private static final int MSG_DESTROY = 4;

    // renderFrame 的返回值
    private static final int META_EVENT_SUCCESS_PREVIEW = 1;
    private static final int META_EVENT_SUCCESS_TAKE_CAPTURE = 2;
    private static final int META_EVENT_FAILURE = -1;

    /**
     * With room for two contexts, postFrame blocks once two frames are waiting to be rendered.
     */
    private final int queueCapacity = 2;
    private final List<InputReceiver> inputReceivers = new ArrayList<>();
    private final List<RenderStage> outputReceivers = new ArrayList<>();
    private Handler renderHandler;
    private HandlerThread renderThread;
    private Handler callbackHandler;
    /**
     * Each MSG_ON_FRAME_AVAILABLE takes one context from the head of this queue and ignores the
     * message's own object. It is cleared on prepare and stop, so messages left over from before
     * find it empty and report failure.
     */
    private ArrayBlockingQueue<PipelineContext> consumeQueue;
    /**
     * Last processing orientation, compared in updateRenderSize to detect a rotation.
     */
    private int rotation;
    private DoubleBuffer renderTarget;
    private EglCore eglCore;
    private PrepareRequest currentRequest;
    private EngineListener lifeListener;
    private EngineErrorCallback errorCallback;
    private RenderTexturePrograms textureManager;
    private final BitmapTexture watermarkManager = new BitmapTexture();
    /**
     * Set from any thread through setStopping; renderFrame checks it at three points, and
     * handleStop clears it.
     */
    private volatile boolean stopping = false;
    @NonNull
    private State state = State.THREAD_QUITED;
    private volatile boolean running;
    /**
     * While set, only contexts marked processed are rendered; prepare and every capture frame
     * clear it.
     */
    private volatile boolean paused = false;
    /**
     * Set by prepare and by adding or removing a stage, and makes the next dispatchOutput ask the
     * stage whether it is ready.
     */
    private boolean outputDirty = true;

    /**
     * The given lists are copied, so later changes to them do not reach the engine.
     */
    public RenderEngine(List<InputReceiver> inputs, List<RenderStage> outputs) {
        inputReceivers.addAll(inputs);
        outputReceivers.addAll(outputs);
        consumeQueue = new ArrayBlockingQueue<>(queueCapacity);
    }

    public void setCallbackHandler(Handler handler) {
        this.callbackHandler = handler;
    }

    public void setErrorCallback(EngineErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setLifeListener(EngineListener lifeListener) {
        this.lifeListener = lifeListener;
    }

    /**
     * The add runs on callbackHandler's thread, keeping changes to outputReceivers on the render
     * thread once start has run.
     */
    public void addOutputReceiver(final RenderStage receiver) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                handleAddOutputReceiver(receiver);
            }
        });
    }

    public void removeOutputReceiver(final RenderStage receiver) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                handleRemoveOutputReceiver(receiver);
            }
        });
    }

    /**
     * Later calls return early once running is set.
     */
    public void start() {
        Log2.info("MTRenderEngine", "start");
        if (running)
            return;

        running = true;
        renderThread = new HandlerThread("MTRenderEngine", Process.THREAD_PRIORITY_FOREGROUND);
        renderThread.start();
        renderHandler = new RenderHandler(renderThread.getLooper());
        // Replaces any handler given to setCallbackHandler, so posts and messages from here on run
        // on the render thread.
        callbackHandler = renderHandler;
        // Reset to 90, so the first frame whose orientation is not 90 resizes the buffers as a
        // rotation.
        rotation = 90;
        textureManager = new RenderTexturePrograms();
        state = State.THREAD_RUNNING;
    }

    public void prepare(PrepareRequest request) {
        Log2.info("MTRenderEngine", "prepare");
        Message msg = callbackHandler.obtainMessage(MSG_Prepare, request);
        callbackHandler.sendMessage(msg);
    }

    /**
     * put blocks while the queue already holds two contexts; if it is interrupted, neither the
     * context nor the message is queued.
     */
    public void postFrame(PipelineContext frameBuffer) {
        try {
            consumeQueue.put(frameBuffer);
            Message msg = callbackHandler.obtainMessage(MSG_ON_FRAME_AVAILABLE, frameBuffer);
            callbackHandler.sendMessage(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log2.error("MTRenderEngine", "put in consume queue failed");
        }
    }

    public void setStopping(boolean stopping) {
        this.stopping = stopping;
    }

    /**
     * The release message is sent even when the state check fails; handleStop then only notifies
     * the listener.
     */
    public void stop() {
        Log2.info("MTRenderEngine", "stop");
        if (!state.equals(State.GL_CREATED)) {
            Log2.error("MTRenderEngine", "try stop error, state error! the curr state is " + state.getName());
        }
        Message msg = callbackHandler.obtainMessage(MSG_RELEASE);
        callbackHandler.sendMessage(msg);
    }

    /**
     * Uses renderHandler, which only start sets, rather than callbackHandler.
     */
    public void destroy() {
        Log2.info("MTRenderEngine", "[Lifecycle] destroy,the curr state is " + state.getName());
        if (!state.equals(State.THREAD_RUNNING)) {
            Log2.error("MTRenderEngine", "[Lifecycle] destroy error! current state error");
        }
        Message msg = renderHandler.obtainMessage(MSG_DESTROY);
        renderHandler.sendMessage(msg);
    }

    class RenderHandler extends Handler {
        RenderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ON_FRAME_AVAILABLE:
                    handleFrame();
                    break;
                case MSG_Prepare:
                    PrepareRequest request = (PrepareRequest) msg.obj;
                    handlePrepare(request);
                    break;
                case MSG_RELEASE:
                    handleStop();
                    break;
                case MSG_DESTROY:
                    handleDestroy();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 处理prepare
     */
    private void handlePrepare(PrepareRequest request) {
        // Replaces any existing EglCore, then releases and re-renders every stage with the
        // request's extra, and clears queued frames before marking the state GL_CREATED. On
        // EGL_BAD_MATCH it reports error type 1 and returns with eglCore null and the state
        // unchanged; other EGL errors are rethrown on the render thread.
        Log2.info("MTRenderEngine", "handlePrepare  mState:" + state.getName());
        setPaused(false);
        outputDirty = true;

        EglContextHolder eglConfig = request.getConfig();

        Log2.info("MTRenderEngine", "handlePrepare  " + eglConfig + " output size:" + outputReceivers.size());
        this.currentRequest = request;
        if (null != eglCore) {
            eglCore.release();
            eglCore = null;
        }

        try {
            eglCore = new EglCore.EglCoreBuilder().setContextHolder(eglConfig).build();
        } catch (MTEglCheckRuntimeException e) {
            Log2.error("MTRenderEngine", "egl core build error!" + e.getEglErrorCode());
            e.printStackTrace();
            if (e.getEglErrorCode() == EGL14.EGL_BAD_MATCH) {
                errorCallback.onError(1, e.toString());
            } else {
                throw e;
            }
            return;
        }

        Log2.debug("MTRenderEngine", "[EGLLifecycle] EglCore build:" + this.eglCore);

        int size = outputReceivers.size();
        for (int i = 0; i < size; i++) {
            RenderStage receiver = outputReceivers.get(i);
            receiver.release();
            Object object = request.getExtra();
            receiver.render(eglCore, object);
        }
        renderTarget = new DoubleBuffer();
        textureManager.initPrograms();
        consumeQueue.clear();
        notifyPrepareSuccess(eglConfig);
        state = State.GL_CREATED;
    }

    /**
     * 处理每帧
     */
    private void handleFrame() {
        // The finally block makes renderFrame and onFrameRendered run even after an interrupted
        // poll.
        Trace.beginSection("MTRenderFrame");
        PipelineContext pipelineContext = null;
        try {
            // If the queue is empty or the poll is interrupted, the context stays null, renderFrame
            // returns META_EVENT_FAILURE, and the listener still gets a callback.
            pipelineContext = consumeQueue.poll(0, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log2.error("MTRenderEngine", "take fbo from consume queue failed");
        } finally {
            int metaEventType = renderFrame(pipelineContext);
            if (lifeListener != null) {
                lifeListener.onFrameRendered(metaEventType, pipelineContext);
            }
            Trace.endSection();
        }
    }

    /**
     * 帧数据渲染
     *
     * @param pipelineContext info信息
     * @return 返回值，META_EVENT_* 或 0
     */
    private int renderFrame(PipelineContext pipelineContext) {
        // Returns META_EVENT_FAILURE when there is no frame, when the state is not GL_CREATED,
        // while stopping, or while paused for a non-capture frame. A processed context always goes
        // to takeCapture, even when paused.
        FrameBuffer frame = (pipelineContext == null ? null : pipelineContext.frameBuffer);
        if (null == frame) {
            return META_EVENT_FAILURE;
        }
        GlTextureListener.RenderFrameInfo renderFrameInfo = pipelineContext.renderTarget;
        // Set before the state checks, so the listener sees the current DoubleBuffer even for
        // failed frames.
        renderFrameInfo.doubleBuffer = renderTarget;
        if (!state.equals(State.GL_CREATED)
                || stopping
                || paused && !pipelineContext.processed) {
            Log2.info("MTRenderEngine", "handleMessage MSG_ON_FRAME_AVAILABLE error, the curr state is " + state.getName() + " mIsStopping:" + stopping);
            return META_EVENT_FAILURE;
        }
        PreviewInfo previewInfo = pipelineContext.previewInfo;


        int orientation = previewInfo.getProcessOrientation();
        synchronized (SharedLock.LOCK) {
            // The resize runs under SharedLock.LOCK.
            updateRenderSize(renderTarget, orientation, previewInfo.getWidth(), previewInfo.getHeight());
        }
        // A zero width means the DoubleBuffer has no size yet; the default framebuffer is bound
        // and cleared before failing the frame.
        if (renderFrameInfo.doubleBuffer.getWidth() == 0) {
            Log2.error("MTRenderEngine", "doubleBuffer width is null, return");
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return META_EVENT_FAILURE;
        }
        int metaEvent = 0;
        if (pipelineContext.processed) {
            setPaused(false);
            takeCapture(pipelineContext, frame);
            metaEvent = META_EVENT_SUCCESS_TAKE_CAPTURE;
        } else {
            previewInfo.getViewport().apply();

            drawTexture(frame.getTexture(), renderFrameInfo.doubleBuffer.getFboRead());

            if (stopping) {
                Log2.error("MTRenderEngine", "draw dispatcherDrawTexture begin, return .the curr state is stopping");
                return META_EVENT_FAILURE;
            }
            dispatchDrawTexture(previewInfo, renderFrameInfo);

            // The outputs get the write side of the DoubleBuffer, taken after every input receiver
            // has run.
            int viewTexture = renderFrameInfo.doubleBuffer.getTextureWrite();

            if (stopping) {
                Log2.error("MTRenderEngine", "draw dispatcherOutputTexture begin, return .the curr state is stopping");
                return META_EVENT_FAILURE;
            }

            dispatchOutput(pipelineContext, renderFrameInfo, viewTexture);

            if (pipelineContext.initialized) {
                metaEvent = META_EVENT_SUCCESS_PREVIEW;
            }
        }
        return metaEvent;

    }

    /**
     * Overwrites slot 0 of the manager's shared texture-id array on each call and draws with the
     * identity matrix into the framebuffer id passed as viewTexture.
     */
    private void drawTexture(int texture, int viewTexture) {
        GlProgram oesProgram = textureManager.getOesProgram();
        int[] textureIds = textureManager.getTextureIds();
        textureIds[0] = texture;
        oesProgram.draw(GlDrawConstants.VERTEX_COORDS, GlDrawConstants.TEXTURE_COORDS, textureIds, GLES20.GL_TEXTURE_2D,
                viewTexture, GlDrawConstants.DRAW_INDICES, GlDrawConstants.IDENTITY_MATRIX);
    }

    /**
     * Readiness is only checked while outputDirty is set or when there is more than one stage.
     * With one stage, only the first frame after a change checks it, because the first stage
     * clears outputDirty even if it is not ready. A stage that is not ready gets onRenderStart but
     * not onRenderEnd.
     */
    private void dispatchOutput(PipelineContext pipelineContext, GlTextureListener.RenderFrameInfo renderFrameInfo, int viewTexture) {
        int size = outputReceivers.size();
        for (int i = 0; i < size; i++) {
            RenderStage receiver = outputReceivers.get(i);

            if (renderFrameInfo.listener != null) {
                renderFrameInfo.listener.onRenderStart(receiver.getName());
            }

            if (outputDirty || size > 1) {
                if (outputDirty)
                    outputDirty = false;
                if (!receiver.isReady()) {
                    Log2.error("MTRenderEngine", "onOutPutTexture makeCurrent failed!" + receiver);
                    continue;
                }
            }
            receiver.prepare(this, pipelineContext, renderFrameInfo, viewTexture);

            if (renderFrameInfo.listener != null) {
                renderFrameInfo.listener.onRenderEnd(receiver.getName());
            }
        }
    }

    /**
     * Receivers run in list order, each seeing the effects of the ones before it.
     */
    private void dispatchDrawTexture(PreviewInfo previewInfo, GlTextureListener.RenderFrameInfo renderFrameInfo) {
        int size = inputReceivers.size();
        for (int i = 0; i < size; i++) {
            InputReceiver receiver = inputReceivers.get(i);
            receiver.process(this, previewInfo, renderFrameInfo);
        }
    }

    private void notifyPrepareSuccess(EglContextHolder eglConfig) {
        // handle on life listener
        if (lifeListener != null) {
            lifeListener.onPrepareSuccess(eglConfig);
        } else {
            Log2.info("MTRenderEngine", "notifyPrepareSuccess OnEngineLifeListener is null");
        }
    }

    private void notifyStopBefore(@NonNull State state) {
        // handle on life listener
        if (lifeListener != null) {
            lifeListener.onStopBefore(state);
        } else {
            Log2.info("MTRenderEngine", "notifyPrepareSuccess OnEngineLifeListener is null");
        }
    }

    private void notifyStopAfter(@NonNull State state) {
        // handle on life listener
        if (lifeListener != null) {
            lifeListener.onStopAfter(state);
        } else {
            Log2.info("MTRenderEngine", "notifyStopAfter OnEngineLifeListener is null");
        }
    }

    /**
     * The state drops to THREAD_RUNNING before the listener runs. Resources are freed only when
     * the previous state was GL_CREATED, and both listener callbacks receive that previous state
     * either way.
     */
    private void handleStop() {
        Log2.info("MTRenderEngine", "[Lifecycle] handleStop");
        if (!state.equals(State.GL_CREATED)) {
            Log2.error("MTRenderEngine", "the curr state is " + state.getName() + ", try stop error!");
        }
        State lastStatus = state;
        state = State.THREAD_RUNNING;
        // Cleared so that frames after the next prepare are not refused as stopping.
        setStopping(false);
        notifyStopBefore(lastStatus);
        Log2.info("MTRenderEngine", "[Lifecycle] handleStop notifyStopBefore end");
        if (lastStatus.equals(State.GL_CREATED)) {
            for (RenderStage outputReceiver : outputReceivers) {
                outputReceiver.reset();
            }
            if (renderTarget != null)
                renderTarget.release();
            if (textureManager != null)
                textureManager.release();
            if (consumeQueue != null) {
                consumeQueue.clear();
            }
            if (watermarkManager != null)
                watermarkManager.release();
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
        }
        notifyStopAfter(lastStatus);
        Log2.info("MTRenderEngine", "[Lifecycle] handleStop end");
    }

    /**
     * Pending messages, including frame messages, are removed before the looper quits; quitSafely
     * is used where the API offers it.
     */
    private void handleDestroy() {
        Log2.info("MTRenderEngine", "[Lifecycle] handleDestroy");
        state = State.THREAD_QUITED;
        renderHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            renderThread.quitSafely();
        } else {
            renderThread.quit();
        }
        renderThread = null;
        renderHandler = null;
    }

    /**
     * The runnable is dropped when no handler exists yet.
     */
    public void post(Runnable runnable) {
        if (null != callbackHandler) {
            callbackHandler.post(runnable);
        }
    }

    /**
     * The stage's GL resources are reset only while a GL context exists; otherwise it is just
     * removed from the list.
     */
    private void handleRemoveOutputReceiver(RenderStage receiver) {
        Log2.info("MTRenderEngine", "handleRemoveOutputReceiver");
        if (!outputReceivers.remove(receiver)) {
            Log2.info("MTRenderEngine", "handleRemoveOutputReceiver failed, it is not exist!");
            return;
        }

        outputDirty = true;
        if (!state.equals(State.GL_CREATED)) {
            Log2.info("MTRenderEngine", "the curr state is " + state.getName() + ",it isn't required to release the output gl resource");
            return;
        }
        receiver.reset();
    }

    /**
     * Duplicates are ignored. A new stage is rendered into the current EglCore with the last
     * request's extra only when GL is created; otherwise the next prepare renders it.
     */
    private void handleAddOutputReceiver(RenderStage receiver) {
        Log2.info("MTRenderEngine", "handleAddOutputReceiver");
        if (outputReceivers.contains(receiver)) {
            Log2.info("MTRenderEngine", "handleAddOutputReceiver failed, it was added!");
            return;
        }

        outputDirty = true;
        outputReceivers.add(receiver);
        if (!state.equals(State.GL_CREATED)) {
            Log2.info("MTRenderEngine", "the curr state is " + state.getName() + ",it isn't required to release the output gl resource");
            return;
        }
        receiver.render(eglCore, currentRequest.getExtra());
    }

    /**
     * The bitmap is uploaded on the handler's thread, and the call is dropped if no handler has
     * been set.
     */
    public void setWaterMark(final Bitmap bitmap, final TextureParams params) {
        // 在渲染线程中执行
        Log2.info("MTRenderEngine", "post setWaterMark");
        post(new Runnable() {
            @Override
            public void run() {
                Log2.info("MTRenderEngine", "setWaterMark");
                Log2.info("MTRenderEngine", "WaterMarkInfo: " + String.valueOf(params));
                watermarkManager.setBitmap(bitmap);
                watermarkManager.setParams(params);
                watermarkManager.upload();
            }
        });
    }

    /**
     * The output is mirrored only when the preview is both flipped and hinted. Rotation is applied
     * only when frameIndex is 0, as 90 minus the preview orientation, so 270 gives -180. With
     * forceRefresh, the camera texture is redrawn into the read FBO and the input receivers run
     * again before each read. Otherwise the FBO contents left by earlier frames are read.
     * frameState is reset afterwards in both cases.
     */
    private void takeCapture(PipelineContext pipelineContext, FrameBuffer frameBuffer) {
        Log2.info("MTRenderEngine", "takeCapture");
        GlTextureListener.RenderFrameInfo renderFrameInfo = pipelineContext.renderTarget;
        FrameState frameState = pipelineContext.frameState;
        PreviewInfo previewInfo = pipelineContext.previewInfo;
        int cameraDisplayOrientation = 0;
        boolean isMirror = false;

        if (previewInfo.isFlipped() && previewInfo.isHint()) {
            isMirror = true;
        }

        if (frameState.frameIndex == 0) {
            cameraDisplayOrientation = 90 - pipelineContext.previewInfo.getOrientation();
        }

        Object metaData = null;
        TaskMessage message;
        if ((message = renderFrameInfo.message) != null) {
            metaData = message.payload;
        }
        BitmapReader bitmapReader = new BitmapReader(textureManager.getOesProgram());
        BitmapReader.ReadParams readParams = new BitmapReader.ReadParams();
        readParams.rotation = cameraDisplayOrientation;
        readParams.mirror = isMirror;
        readParams.width = renderTarget.getWidth();
        readParams.height = renderTarget.getHeight();
        // Without params, the watermark rotation is 0 and its size null.
        if (frameState.withWaterMark) {
            TextureParams params = watermarkManager.getParams();
            readParams.watermarkTextureId = watermarkManager.getTextureId();
            readParams.watermarkRotation = params != null ? params.getRotation() : 0;
            readParams.watermarkSize = params != null ? params.getSize() : null;
        }
        if (frameState.forceRefresh) {
            readParams.width = renderFrameInfo.doubleBuffer.getWidth();
            readParams.height = renderFrameInfo.doubleBuffer.getHeight();
            Log2.info("MTRenderEngine", "capture buffer w,h:" + readParams.width + "," + readParams.height
                    + " SurfaceTextureSize w,h:" + previewInfo.getSurfaceSize().width + " " + previewInfo.getSurfaceSize().height
                    + " forceRefresh:" + frameState.forceRefresh);
            previewInfo.getViewport().apply();
            drawTexture(frameBuffer.getTexture(), renderFrameInfo.doubleBuffer.getFboRead());
            Log2.info("MTRenderEngine", "takeCapture draw2DTextureToTarget end");
            if (frameState.originalCallback != null) {
                readParams.fboId = renderFrameInfo.doubleBuffer.getFboRead();
                readParams.textureId = renderFrameInfo.doubleBuffer.getTextureRead();

                Bitmap bitmap = bitmapReader.read(readParams);
                Log2.info("MTRenderEngine", "takeCapture originalImage read end");

                frameState.originalCallback.onCapture(bitmap, metaData);
                Log2.info("MTRenderEngine", "takeCapture originalImage onCaptureCompleted end");
            }

            if (frameState.filteredCallback != null) {
                dispatchDrawTexture(previewInfo, renderFrameInfo);

                Log2.info("MTRenderEngine", "takeCapture filteredImageCallback dispatcherDrawTexture end");
                readParams.fboId = renderFrameInfo.doubleBuffer.getFboWrite();
                readParams.textureId = renderFrameInfo.doubleBuffer.getTextureWrite();

                Bitmap bitmap = bitmapReader.read(readParams);
                Log2.info("MTRenderEngine", "takeCapture filteredImageCallback read end");

                frameState.filteredCallback.onCapture(bitmap, metaData);
                Log2.info("MTRenderEngine", "takeCapture filteredImageCallback onCaptureCompleted end");
            }
        } else {
            if (frameState.originalCallback != null) {
                readParams.fboId = renderFrameInfo.doubleBuffer.getFboRead();
                readParams.textureId = renderFrameInfo.doubleBuffer.getTextureRead();

                Bitmap bitmap = bitmapReader.read(readParams);
                Log2.info("MTRenderEngine", "takeCapture originalImage read end");

                frameState.originalCallback.onCapture(bitmap, metaData);
                Log2.info("MTRenderEngine", "takeCapture originalImage onCaptureCompleted end");
            }

            if (frameState.filteredCallback != null) {
                readParams.fboId = renderFrameInfo.doubleBuffer.getFboWrite();
                readParams.textureId = renderFrameInfo.doubleBuffer.getTextureWrite();

                Bitmap bitmap = bitmapReader.read(readParams);
                Log2.info("MTRenderEngine", "takeCapture filteredImageCallback read end");

                frameState.filteredCallback.onCapture(bitmap, metaData);
                Log2.info("MTRenderEngine", "takeCapture filteredImageCallback onCaptureCompleted end");
            }
        }
        frameState.reset();
        Log2.info("MTRenderEngine", "takeCapture end");
    }

    /**
     * Written from any thread and read on the render thread, hence volatile.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Passes a rotation flag to resize when the orientation differs from the last one seen; for
     * example, after 90 a frame at 0 resizes as rotating and stores 0.
     */
    private void updateRenderSize(DoubleBuffer renderTarget, int rotation, int width, int height) {
        if (renderTarget == null) {
            Log2.error("MTRenderEngine", "not initialized");
            return;
        }
        boolean isDeviceRotating = false;

        if (this.rotation != rotation) {
            isDeviceRotating = true;
        }

        if (isDeviceRotating) {
            this.rotation = rotation;
            Log2.debug("MTRenderEngine", "see this log only if using 1:1 resolution and rotating the device");
        }

        renderTarget.resize(width, height, isDeviceRotating);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public TextureParams getWaterMarkInfo() {
        return watermarkManager == null ? null : watermarkManager.getParams();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public BitmapTexture getWaterMarkManager() {
        return watermarkManager;
    }

    public RenderTexturePrograms getTextureManager() {
        return textureManager;
    }

    /**
     * Runs handlePrepare on the calling thread instead of posting a message.
     */
    void prepareOnThread(PrepareRequest request) {
        handlePrepare(request);
    }

    void stopOnThread() {
        handleStop();
    }

    /**
     * Queues and renders on the calling thread; put blocks while two contexts are already waiting.
     */
    void processFrame(PipelineContext pipelineContext) {
        try {
            consumeQueue.put(pipelineContext);
            handleFrame();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log2.error("MTRenderEngine", "put in consume queue failed");
        }
    }

    /**
     * 功能: RenderEngine.prepare 的配置信息
     */
    public static class PrepareRequest {
        /**
         * Handed to every RenderStage.render on prepare, and again when a stage is added while GL
         * is created.
         */
        private Object extra;
        /**
         * Used to build the EglCore in handlePrepare and passed to onPrepareSuccess.
         */
        private EglContextHolder config;

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public EglContextHolder getConfig() {
            return config;
        }

        public void setConfig(EglContextHolder config) {
            this.config = config;
        }

    }
}
