/*
 * Connects a camera to an OverlayRenderer created in onCreate. It registers inner listener classes
 * as the renderer's callbacks and passes camera and layout events on as preview size, orientation
 * and display-rectangle updates. For each frame, processFrame runs the optional face, human-action
 * and SLAM detectors and stores their results in a pooled TaskMessage. processPreviewFrame later
 * reads that message, applies the results, returns the message to the pool, and then runs the
 * enabled ResultProcessor chain over a double-buffered texture. Input and output frame rates are
 * measured and reported to listeners on the main thread.
 */
package com.renvozo.library.camera.component.previewmanager;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CameraFeature;
import unnamed.CameraContainer;
import unnamed.DefaultRendererFactory;
import unnamed.DoubleBuffer;
import unnamed.EventListener;
import unnamed.FrameCallbacks;
import unnamed.FrameCounter;
import unnamed.GlTextureListener;
import unnamed.Logger3;
import unnamed.ObjectPool;
import unnamed.OverlayRenderer;
import unnamed.PerformanceMonitor;
import unnamed.PipelineContext;
import unnamed.PreviewFrameListener;
import unnamed.PreviewInfo;
import unnamed.Profiler;
import unnamed.RendererFactory;
import unnamed.TaskMessage;
import unnamed.Trace;
import unnamed.TraceHelper;

/**
 * 管理Camera预览帧数据,监听预览帧数据处理,并根据渲染需要创建Renderer
 * 1. 帧数据的分发与处理监听
 * 2. 调用人脸检测器
 * 3. 调用人体检测器
 * 4. 调用SLAM检测器
 * 5. 调用分割检测器
 */
public class MTCameraPreviewManager extends CameraFeature {
  private static final String TAG = "MTCameraPreviewManager";

  /**
   * Declared but not read anywhere in this class.
   */
  private final static TextureMode DEFAULT_TEXTURE_MODE = TextureMode.TEXTURE_MODE_OES;
  private final static OrientationModeEnum DEFAULT_ORIENTATION = OrientationModeEnum.ORIENTATION_AUTO;
  /**
   * Renderer error listener, installed in onCreate through renderer.setErrorListener. For codes 16
   * and 18 it turns ImageReader use off and posts a camera reopen to the main thread. Every code,
   * including those two, is then forwarded to the errorListener supplied by the Builder, if one
   * was set.
   */
  class ErrorNotifier implements EventListener {
    @Override
    public void onEvent(int code, String error) {
      Logger3.error(TAG, "MTErrorNotifierProxy notifyError code:" + code);
      if (code == 16 || code == 18) {
        // Clearing the flag makes isRecording return true at once. It also changes what a later
        // createRenderer call receives; the renderer that already exists is not touched here.
        setImageReaderEnabled(false);
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            getCamera().reopenCamera();
          }
        });
      }
      if (errorListener != null) {
        errorListener.onEvent(code, error);
      }
    }
  }

  /**
   * Stored from the Builder into the callback field, but no member of it is called in this class.
   */
  public static abstract class PreviewCallback {

  }

  public interface SurfaceTextureCallback {
    @WorkerThread
    void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture);

    @WorkerThread
    void onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture);
  }

  public interface ResourceCallback {
    @WorkerThread
    void onResourcesCreated();

    @WorkerThread
    void onResourcesReleased();
  }

  /**
   * One stage of the post-processing chain that applyProcessors runs on each rendered frame.
   * isEnabled is checked only when the active list is rebuilt, and compute returns a value that is
   * passed to DoubleBuffer.onResult.
   */
  public interface ResultProcessor {
    @AnyThread
    boolean isEnabled();

    @WorkerThread
    int compute(int idtIn, int idtRectIn, int idtFbo, int idtRectOut, int w, int h);

    String getName();
  }

  /**
   * 渲染帧监听接口
   */
  public interface FrameListener {
    /**
     * 渲染帧信息数据回调
     */
    void onFrame(GlTextureListener.RenderFrameInfo pfi);
  }

  public interface ByteFrameListener {
    void onByteFrame(byte[] data, int format, int width, int height);
  }

  @MainThread
  public interface FpsStatsListener {
    void onFpsUpdated(long timestamp, @Nullable Map<String, PerformanceMonitor.RunningStat> stats);
  }

  /**
   * Collects construction options; the constructor copies every field. Fields with no setter here
   * keep their defaults: DefaultRendererFactory, uncropped-off (true) output cropping, a
   * maxFrameRate of -1 handed unchanged to the renderer, and statistics collection turned off.
   */
  public final static class Builder {
    private EventListener errorListener;
    private RendererFactory rendererFactory = DefaultRendererFactory.create();
    private float previewScale = 1.0f;
    private FpsStatsListener outputFpsCallback;
    private FpsStatsListener inputFpsCallback;
    private FpsStatsListener extraFpsCallback;
    private OrientationModeEnum orientationMode = DEFAULT_ORIENTATION;
    private PreviewCallback callback;
    /**
     * Passed as is to renderer.setMaxFrameRate in onCreate.
     */
    private int maxFrameRate = -1;
    private boolean cropOutput = true;
    /**
     * Copied into both PerformanceMonitor instances through setCollectStats.
     */
    boolean debugEnabled = false;

    public Builder() {
    }

    public Builder setInputFpsCallback(FpsStatsListener callback) {
      this.inputFpsCallback = callback;
      return this;
    }

    public Builder setCallback(PreviewCallback callback) {
      this.callback = callback;
      return this;
    }

    public Builder setOrientationMode(OrientationModeEnum mode) {
      this.orientationMode = mode;
      return this;
    }

    public Builder setPreviewScale(float scale) {
      this.previewScale = scale;
      return this;
    }

    public MTCameraPreviewManager build() {
      return new MTCameraPreviewManager(this);
    }
  }

  /**
   * Read by processFrame for face detection and by the surface-size code. onCameraPrepared may
   * overwrite it with the value returned by adjustPreviewScale.
   */
  private float previewScale = 1.0f;// 预览渲染缩放系数，默认1
  /**
   * Reset to null in onCameraPrepared so that updateSurfaceTextureSize always pushes a size after
   * a camera change.
   */
  private MTCamera.p surfaceSize;// 预览帧渲染的SurfaceTexture尺寸
  private FaceDetector faceDetector;// 人脸检测器，可能为null
  private HumanActionDetector humanActionDetector;// 人体检测器，可能为null
  private SlamDetector slamDetector;// slam检测器，可能为null
  private SegmentDetector segmentDetector;// 分割检测器，可能为null
  //----------------------- Renderer Start -----------------------//
  private OverlayRenderer renderer;//渲染器，负责渲染Camera数据
  /**
   * Holds two GL texture names. dispatchResourcesReleased deletes both and sets the field back to
   * null.
   */
  private int[] textureIds = null;//纹理ID，长度为2
  private int textureWidth = 0;//纹理尺寸
  private int textureHeight = 0;
  private FrameCounter frameCounter;//帧计数
  /**
   * Read only through isImageReaderEnabled, which also requires KitKat or later.
   */
  private boolean imageReaderEnabled = true;//是否启用ImageReader
  //----------------------- Renderer End -----------------------//
  //----------------------- Renderer Listener Start -----------------------//
  private ErrorNotifier errorNotifier = new ErrorNotifier();//错误回调代理
  private boolean cropOutput = true;//是否裁剪输出
  private AudioManager audioManager;
  /**
   * Render-side copy of the last accepted face result. processPreviewFrame copies into it before
   * the pooled message that carried the original is recycled.
   */
  private FaceData faceData = new FaceData(); //人脸数据缓存

  /**
   * Payload object stored in every pooled TaskMessage. obtainResult creates one per new message,
   * and pooled messages keep theirs, so casting msg.payload to this type holds for every message
   * that comes from the pool.
   */
  final class FrameResult {//帧检测结果的数据载体
    @Nullable
    private FaceData faceData;
    @Nullable
    private Object extra;
  }

  //检测结果数据的回收池，容量4
  private ObjectPool<TaskMessage> resultPool = new ObjectPool<>(4);

  /**
   * Called in registration order by the two dispatch methods. addResourceCallback keeps duplicates
   * out of the list.
   */
  private final @NonNull
  List<ResourceCallback> resourceCallbacks = new ArrayList<>(10);
  private final @NonNull
  List<Object> pendingObjects = new ArrayList<>(10);
  private final @NonNull
  List<SurfaceTextureCallback> surfaceTextureCallbacks = new ArrayList<>(10);
  private final @NonNull
  List<ByteFrameListener> byteFrameListeners = new ArrayList<>(10);
  private final @NonNull
  List<FrameListener> frameListeners = new ArrayList<>(10);
  //----------------------  FPS监测 Start --------------------//
  private final PerformanceMonitor outputFpsCounter;
  private FpsStatsListener outputFpsCallback;

  /**
   * Updated by onPreviewFrameAvailable and reset by onPreviewStopped. Its reports reach
   * inputFpsCallback.
   */
  private final PerformanceMonitor inputFpsCounter;
  private FpsStatsListener inputFpsCallback;
  //----------------------  FPS监测 End --------------------//
  //----------------------- Renderer Listener End -----------------------//
  // 错误回调
  private EventListener errorListener;
  private RendererFactory rendererFactory;
  //扩展回调FPS的监听器
  private FpsStatsListener extraFpsCallback;
  // 主线程Handler，用于切换到主线程执行任务
  private final @NonNull
  Handler mainHandler = new Handler(Looper.getMainLooper());
  private OrientationModeEnum orientationMode = DEFAULT_ORIENTATION;
  // 处理方向，范围是0/90/180/270
  private int orientation2;
  private boolean paused2 = false;
  private int frameIndex = 0;
  private int retryCount = 0;
  private boolean needsRefresh = true;
  /**
   * Enabled processors in setProcessors order. refreshProcessors rebuilds this list only when
   * needsRefresh is set.
   */
  private List<ResultProcessor> activeProcessors = new ArrayList<>();
  private ResultProcessor[] processors;
  /**
   * Position in activeProcessors after which the frame is drawn. The value -2 means draw the
   * untouched input before the first processor runs; for example, with an anchor of 1 and three
   * processors, drawing happens between processors 1 and 2.
   */
  private int anchorIndex = -2;
  /**
   * Set whenever activeProcessors or lastProcessors changes. updateAnchorIndex recomputes the
   * anchor only while this flag is true.
   */
  private boolean processorsChanged = true;
  /**
   * Array given to setDetectionProcessors. Only its enabled members, searched from the end, decide
   * the anchor.
   */
  private ResultProcessor[] lastProcessors;
  private int maxFrameRate;
  private PreviewCallback callback;

  private MTCameraPreviewManager(Builder builder) {
    super();
    this.errorListener = builder.errorListener;
    this.rendererFactory = builder.rendererFactory;
    this.previewScale = builder.previewScale;
    this.outputFpsCallback = builder.outputFpsCallback;
    this.inputFpsCallback = builder.inputFpsCallback;
    this.extraFpsCallback = builder.extraFpsCallback;
    this.orientationMode = builder.orientationMode;
    this.callback = builder.callback;
    this.cropOutput = builder.cropOutput;
    PerformanceMonitor.ReportListener orl = null;
    if (outputFpsCallback != null || extraFpsCallback != null) {
      orl = new PerformanceMonitor.ReportListener() {
        @Override
        public void onReport(final long timestamp, final Map<String, PerformanceMonitor.RunningStat> stats) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              if (outputFpsCallback != null) {
                outputFpsCallback.onFpsUpdated(timestamp, stats);
              }
              if (extraFpsCallback != null) {
                extraFpsCallback.onFpsUpdated(timestamp, stats);
              }
            }
          });
        }
      };
    }

    PerformanceMonitor.ReportListener irl = null;
    if (inputFpsCallback != null) {
      irl = new PerformanceMonitor.ReportListener() {
        @Override
        public void onReport(final long timestamp, final Map<String, PerformanceMonitor.RunningStat> stats) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              inputFpsCallback.onFpsUpdated(timestamp, stats);
            }
          });
        }
      };
    }
    outputFpsCounter = new PerformanceMonitor("OutputFps", orl);
    inputFpsCounter = new PerformanceMonitor("InputFps", irl);
    outputFpsCounter.setCollectStats(builder.debugEnabled);
    inputFpsCounter.setCollectStats(builder.debugEnabled);
    this.maxFrameRate = builder.maxFrameRate;
    setPaused(true);
  }

  /**
   * Creates and configures the renderer. This must run before the layout overload of onCreate and
   * before onPreviewSizeChanged, because both use renderer without a null check. The ImageReader
   * flag is sampled only here, so later changes to it do not rebuild the renderer.
   */
  @Override
  public void onCreate(@NonNull CameraContainer cameraContainer, @Nullable Bundle savedInstanceState) {
    super.onCreate(cameraContainer, savedInstanceState);
    Context context = getContext();

    renderer = rendererFactory.createRenderer(
        context,
        isImageReaderEnabled(),
        errorListener);
    renderer.setCameraHandler(getCamera().a());
    renderer.setSurfaceTextureListener(new SurfaceListener());
    renderer.setFirstFrameCallback(new RestartListener());
    renderer.setInputFrameCallback(new FpsChangeListener());
    renderer.setLifecycleListener(new LifecycleListener());
    renderer.setTextureModifier(new FrameReadyListener());
    renderer.setSegmentDetectCallback(new SegmentListener());
    // Uses whatever orientation2 holds at this point. updateOrientation pushes the real value
    // later, from onCameraPrepared or setOrientation.
    renderer.setProcessOrientation(orientation2);
    renderer.setErrorListener(errorNotifier);
    renderer.setMaxFrameRate(maxFrameRate);
    renderer.setCropOutput(cropOutput);
    frameCounter = new FrameCounter();
    frameCounter.setCount(0);
    audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
  }

  @Override
  protected void onFullProcessChanged(boolean fullProcess) {
    super.onFullProcessChanged(fullProcess);
    Trace.setFullProcess(fullProcess);
  }

  @Override
  protected void onPreviewSizeChanged(@NonNull MTCamera.p size) {
    super.onPreviewSizeChanged(size);
    // 设置可裁剪区域大小，用于对视频预览数据进行裁剪
    renderer.setCropSize(size.b, size.c);
  }

  @Override
  protected void onDestroy(@NonNull CameraContainer cameraContainer) {
    super.onDestroy(cameraContainer);
    if (renderer != null) {
      renderer.release();
    }
    // Sets processors to null and activeProcessors to null, so no processor chain is kept after
    // destruction.
    releaseProcessors();
    frameCounter.reset();
  }

  @Override
  public void onCreate(@NonNull CameraContainer cameraContainer, @NonNull MTCameraLayout cameraLayout, Bundle savedInstanceState) {
    super.onCreate(cameraContainer, cameraLayout, savedInstanceState);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    // Places the renderer's view so that it fills the camera layout. Both frame-rate monitors are
    // forced to report when the layout is in FPS-debugging mode.
    cameraLayout.setPreviewView(renderer.getPreviewView(), lp);
    cameraLayout.setEnableCropOutputTexture(cropOutput);
    outputFpsCounter.setForceReport(cameraLayout.isFpsDebugging());
    inputFpsCounter.setForceReport(cameraLayout.isFpsDebugging());
  }

  @Override
  protected void onStart(@NonNull CameraContainer cameraContainer) {
    super.onStart(cameraContainer);
    if (renderer != null) {
      renderer.onStart();
    }
  }

  @Override
  public void onStop(@NonNull CameraContainer cameraContainer) {
    super.onStop(cameraContainer);
    if (renderer != null) {
      renderer.onStop();
    }
  }

  @Override
  public void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.d cameraInfo) {
    super.onCameraOpened(camera, cameraInfo);
    // Flash is switched off each time a camera opens, before the renderer learns the camera id and
    // orientation.
    setFlashEnabled(false);
    if (renderer != null) {
      renderer.setCurrentCameraId(camera.j());
      renderer.setCameraOrientation(cameraInfo.b());
    }
  }

  @AnyThread
  public boolean addResourceCallback(ResourceCallback resourceCallback) {
    // Returns false for null or an already-registered callback, and otherwise returns the result
    // of adding it. Despite @AnyThread, the list is a plain ArrayList with no locking.
    return resourceCallback != null && !resourceCallbacks.contains(resourceCallback) && resourceCallbacks.add(resourceCallback);
  }

  // 资源管理
  @WorkerThread
  protected void dispatchResourcesCreated() {
    for (int idx = 0; idx < resourceCallbacks.size(); idx++) {
      resourceCallbacks.get(idx).onResourcesCreated();
    }
  }

  // 资源管理
  @WorkerThread
  protected void dispatchResourcesReleased() {
    // Must run on the thread that owns the GL context, since glDeleteTextures acts on the current
    // context. Textures are deleted before the callbacks run, and the size is zeroed even when
    // textureIds was already null.
    if (textureIds != null) {
      GLES20.glDeleteTextures(2, textureIds, 0);
      textureIds = null;
    }
    textureWidth = 0;
    textureHeight = 0;
    for (int idx = 0; idx < resourceCallbacks.size(); idx++) {
      resourceCallbacks.get(idx).onResourcesReleased();
    }
  }

  @WorkerThread
  protected void onSurfaceTextureAvailable(@NonNull final SurfaceTexture st) {
    // The camera call is posted to the main thread, while the callbacks below run immediately on
    // this worker thread. Callbacks can therefore see the texture before the camera has been given
    // it.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        getCamera().a(st);
      }
    });
    for (int idx = 0; idx < surfaceTextureCallbacks.size(); idx++) {
      surfaceTextureCallbacks.get(idx).onSurfaceTextureAvailable(st);
    }
  }

  @WorkerThread
  protected void onSurfaceTextureDestroyed(@NonNull final SurfaceTexture st) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        getCamera().b(st);
      }
    });
    for (int idx = 0; idx < surfaceTextureCallbacks.size(); idx++) {
      surfaceTextureCallbacks.get(idx).onSurfaceTextureDestroyed(st);
    }
  }

  @Override
  @WorkerThread
  protected void onPreviewFrame(byte[] buffer) {
    super.onPreviewFrame(buffer);
    if (renderer != null) {
      renderer.onPreviewFrame(buffer);
    }
  }

  @Override
  protected void onPreviewFrameAvailable() {
    super.onPreviewFrameAvailable();
    if (renderer != null) {
      MTCameraLayout layout = getCameraLayout();
      // Counts one input frame. Only a positive result is shown, so the layout keeps its previous
      // reading until the monitor produces a new positive figure.
      long inputFps = inputFpsCounter.update(null);
      if (layout != null && inputFps > 0) {
        layout.setInputFps(inputFps);
      }
    }
  }

  @Override
  protected void onPreviewStopped(@NonNull MTCamera camera) {
    super.onPreviewStopped(camera);
    // Resets the count so that a later restart is not averaged with frames from before the stop,
    // and the layout shows 0 meanwhile.
    inputFpsCounter.reset();
    if (renderer != null) {
      MTCameraLayout layout = getCameraLayout();
      if (layout != null) {
        layout.setInputFps(0);
      }
    }
  }

  /**
   * 并行任务处理，检测结果保存至msg：
   * 1. 人脸检测
   * 2. 人体检测
   * 3. SLAM处理
   */
  @WorkerThread
  protected TaskMessage processFrame(FrameCallbacks.DataCallback callback) {
    // faceData is cleared on every call, but extra is overwritten only when buffer detection runs,
    // so a reused message can still hold the extra value from an earlier frame.
    TaskMessage msg = obtainResult();
    FrameResult result = (FrameResult) msg.payload;
    result.faceData = null;
    if (callback.data != null) {
      FaceData faceData = detectFaces(
          callback.bufferStride,
          callback.buffer,
          callback.data, callback.width,
          callback.height,
          previewScale,
          callback.reuseResult,
          callback.profiler);
      result.faceData = faceData;
      // arg holds the face count, or 0 when detection did not run or found nothing. flag holds
      // getCamera().j() as it was when the frame was processed; processPreviewFrame compares
      // against it.
      if (faceData != null) {
        msg.arg = faceData.getFaceCount();
      } else {
        msg.arg = 0;
      }
      msg.flag = getCamera().j();
    }
    if (callback.buffer != null && callback.bufferDetectEnabled) {
      result.extra = detectHumanAction(
          callback.buffer,
          callback.bufferWidth,
          callback.bufferHeight,
          callback.bufferStride,
          callback.reuseResult,
          callback.orientation,
          callback.profiler);
    }

    if (callback.data != null) {
      detectSlam(callback.data, callback.width, callback.height, callback.orientation, callback.profiler);
    }

    // Each byte listener receives data, orientation, width and height on this worker thread, even
    // when data is null.
    for (int idx = 0; idx < byteFrameListeners.size(); idx++) {
      byteFrameListeners.get(idx).onByteFrame(callback.data, callback.orientation, callback.width, callback.height);
    }
    return msg;
  }

  @WorkerThread
  private FaceData detectFaces(
      int id,
      ByteBuffer buffer,
      byte[] buf,
      int width,
      int height,
      float previewScale,
      boolean reuseResult,
      Profiler profiler2) {
    FaceData faceData = null;
    // Returns null when no detector is set or it is not ready, so callers treat null as "no
    // faces". The trace is closed before the profiler stops.
    if (faceDetector != null && faceDetector.isReady()) {
      TraceHelper.beginTrace("MTFaceDetector");
      if (profiler2 != null) {
        profiler2.start("Face_Detect");
      }
      faceData = faceDetector.detect(id, buffer, buf, width, height, previewScale, reuseResult);
      TraceHelper.endTrace();
      if (profiler2 != null) {
        profiler2.stop("Face_Detect");
      }
    }
    return faceData;
  }

  @WorkerThread
  private Object detectHumanAction(
      ByteBuffer buffer,
      int format,
      int width,
      int height,
      boolean reuseResult,
      int orientation,
      Profiler profiler2) {
    // Returns null when the detector is missing or not ready. processPreviewFrame passes that null
    // to applyResult unchanged.
    if (humanActionDetector != null && humanActionDetector.isReady()) {
      TraceHelper.beginTrace("MTHADetector");
      if (profiler2 != null) {
        profiler2.start("HA_Detect");
      }
      Object extra = humanActionDetector.detect(buffer, format, width, height, reuseResult, orientation);
      TraceHelper.endTrace();
      if (profiler2 != null) {
        profiler2.stop("HA_Detect");
      }
      return extra;
    }
    return null;
  }

  @WorkerThread
  private void detectSlam(byte[] yuv, int width, int height, int orientation, Profiler profiler2) {
    if (slamDetector != null && slamDetector.isReady()) {
      TraceHelper.beginTrace("MTSlamDetector");
      if (profiler2 != null) {
        profiler2.start("Slam_Detect");
      }
      slamDetector.process(yuv, width, height, orientation);
      TraceHelper.endTrace();
      if (profiler2 != null) {
        profiler2.stop("Slam_Detect");
      }
    }
  }

  @WorkerThread
  private void detectSegment(
      PreviewInfo previewInfo,
      ByteBuffer buffer,
      byte[] buf,
      int width,
      int height,
      int yColStride,
      int yRowStride,
      int yOffset,
      int uColStride,
      int uRowStride,
      int uOffset,
      int vRowStride,
      boolean reuseResult,
      int orientation) {
    // Reached only through SegmentListener. The renderer supplies the full plane layout, and the
    // call does nothing when no detector is ready.
    if (segmentDetector != null && segmentDetector.isReady()) {
      TraceHelper.beginTrace("MTSegmentDetector");
      segmentDetector.process(previewInfo, buffer, buf, width, height, yColStride,
          yRowStride, yOffset, uColStride, uRowStride, uOffset, vRowStride, reuseResult, orientation);
      TraceHelper.endTrace();
    }
  }

  private boolean isImageReaderEnabled() {
    // Returns true only on KitKat or later, and only while the flag has not been cleared.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && imageReaderEnabled;
  }

  @WorkerThread
  public void processPreviewFrame(GlTextureListener.RenderFrameInfo pfi) {
    DoubleBuffer rc = pfi.textureBuffer;
    // 帧数据回调
    dispatchFrameListeners(pfi);
    TaskMessage msg = pfi.message;
    if (msg != null) {
      FrameResult result = (FrameResult) msg.payload;
      if (result != null) {
        // 将人脸数据保存到上一次的缓存中供下次使用
        FaceData faceData = result.faceData;
        // 人脸数据需要根据预览接口号和当前摄像头位置做进一步过滤
        if (faceData != null && (msg.what == pfi.rotation || msg.flag == getCamera().j())) {
          // The data is copied into the cached object because the message, and the FrameResult
          // inside it, goes back to the pool below and may be filled again by the next frame.
          faceData.copyTo(this.faceData);
          // 更新人脸检测器中的人脸数据
          faceDetector.updateFaceData(faceData);
          notifyFaceDetected(this.faceData, pfi);
        } else {
          // 人脸未检测到或被过滤
          notifyFaceDetected((FaceData) null, pfi);
        }
        applyHumanActionResult(result.extra, pfi.rotation, pfi.flipHorizontal);
      }
      // The message is returned even when its payload is null. This keeps the pool, which holds up
      // to 4 messages, supplied.
      recycleResult(msg);
    }
    applyProcessors(rc, pfi);
  }

  private void dispatchFrameListeners(GlTextureListener.RenderFrameInfo rfi) {
    for (int idx = 0; idx < frameListeners.size(); idx++) {
      frameListeners.get(idx).onFrame(rfi);
    }
  }

  private void applyHumanActionResult(Object result, int rotation, boolean flipHorizontal) {
    if (humanActionDetector != null) {
      humanActionDetector.applyResult(result, rotation, flipHorizontal);
    }
  }

  @WorkerThread
  private void notifyFaceDetected(FaceData faceData, GlTextureListener.RenderFrameInfo rfi) {
    if (faceDetector != null) {
      MTCamera.d cameraInfo = getCameraInfo();
      assert cameraInfo != null;
      MTCamera.Facing currentFacing = cameraInfo.c();
      // Hands over the facing of the current camera together with the frame's pixels, size,
      // rotation and mirroring. faceData may be null, meaning no faces or a filtered result.
      faceDetector.applyFaceResult(faceData, rfi.data, rfi.width, rfi.height, rfi.rotation, rfi.flipHorizontal, currentFacing);
    }
  }

  /**
   * Setup order matters. Orientation is set first, then the NV21 preview size, then the frame
   * source with its detection size. After that the scale is snapped and the surface size is
   * pushed; surfaceSize is cleared first so that the push always happens for the new camera.
   */
  @Override
  protected void onCameraPrepared(@NonNull MTCamera camera) {
    super.onCameraPrepared(camera);
    updateOrientation();
    MTCamera.d info = getCameraInfo();
    if (info != null) {
      MTCamera.p previewSize = info.k();
      if (previewSize != null) {
        final int width = previewSize.b;
        final int height = previewSize.c;
        surfaceSize = null;
        renderer.setPreviewSize(width, height, ImageFormat.NV21);
        final int[] detectSize = computeDetectSize(previewSize);
        final FrameCallbacks.CameraSource fp = new FrameProcessor();
        renderer.setFrameSource(fp, detectSize[0], detectSize[1]);
        previewScale = adjustPreviewScale(previewScale);
        updateSurfaceTextureSize(previewScale);
      } else {
        Logger3.error(TAG, "Failed to setup preview size.");
      }
    }
  }

  @Override
  protected void onCameraClosed(@NonNull MTCamera camera) {
    super.onCameraClosed(camera);
    renderer.onCameraClosed();
  }

  /**
   * Scales the preview so that its shorter side is at most 480, keeping the aspect ratio. For
   * example, 640x480 is returned as is, while 1920x1080 gives a scale of 480/1080 and about
   * 853x480, since the casts truncate.
   */
  private int[] computeDetectSize(MTCamera.p previewSize) {
    int w = previewSize.b;
    int h = previewSize.c;
    int dw, dh;
    int s = Math.min(w, h);
    if (s <= 480) {
      dw = w;
      dh = h;
    } else {
      // 按比例缩放，使短边为480
      float scale = 480.0f / s;
      dw = (int) (w * scale);
      dh = (int) (h * scale);
    }
    return new int[]{dw, dh};
  }

  /**
   * Returns a scale that makes both scaled sides multiples of 4 while keeping the exact float
   * aspect ratio. It tries width offsets of up to 19 either way, each combined with height offsets
   * of up to 19. If no match exists, the input scale is returned unchanged.
   */
  private float adjustPreviewScale(float scale) {
    //切换其他分辨率时，如果surfaceSize的宽或高非4的倍数，
    //调整scale的值使surfaceSize的宽和高为4的倍数。
    MTCamera.d info = getCameraInfo();
    if (info == null || renderer == null) {
      return scale;
    }
    MTCamera.p preview = info.k();
    if (preview == null) {
      return scale;
    }
    int width = (int) (preview.b * scale);
    int height = (int) (preview.c * scale);
    if (width % 4 == 0 && height % 4 == 0) {
      return scale;
    }
    // Compared with ==, so only sizes whose ratio rounds to the same float qualify. For 16:9 that
    // means widths that are multiples of 64, so 1920x1080 at 0.25 (480x270) finds none within 19
    // and keeps 0.25. A width of 1010 with height 568 instead returns 1024/1920.
    float ratio = preview.b / (float) preview.c;
    for (int offsetW = 0; offsetW < 20; offsetW++) {
      for (int offsetH = 0; offsetH < 20; offsetH++) {
        if ((width + offsetW) % 4 == 0
            && (((width + offsetW) / (float) (height + offsetH) == ratio && (height + offsetH) % 4 == 0)
            || ((width + offsetW) / (float) (height - offsetH) == ratio && (height - offsetH) % 4 == 0))) {
          return (width + offsetW) / (float) preview.b;
        }
        if ((width - offsetW) % 4 == 0
            && (((width - offsetW) / (float) (height + offsetH) == ratio && (height + offsetH) % 4 == 0)
            || ((width - offsetW) / (float) (height - offsetH) == ratio && (height - offsetH) % 4 == 0))) {
          return (width - offsetW) / (float) preview.b;
        }
      }
    }
    return scale;
  }

  /**
   * Pushes the scaled size to the renderer only when it differs from the last size pushed. It
   * returns true only in that case, and false when camera info, renderer or preview size is
   * missing.
   */
  private boolean updateSurfaceTextureSize(float scale) {
    MTCamera.d info = getCameraInfo();
    if (info == null || renderer == null) {
      return false;
    }
    MTCamera.p preview = info.k();
    if (preview == null) {
      return false;
    }
    int width = (int) (preview.b * scale);
    int height = (int) (preview.c * scale);
    if (surfaceSize == null || surfaceSize.b != width || surfaceSize.c != height) {
      Logger3.debug(TAG, "Set surface texture size: " + width + "x" + height);
      renderer.setSurfaceTextureSize(width, height);
      surfaceSize = new MTCamera.p(width, height);
      return true;
    }
    return false;
  }

  @Override
  public void onRotationChanged(int newOrientation) {
    super.onRotationChanged(newOrientation);
    MTCamera.d rawInfo = getCameraInfo();
    MTCameraLayout cameraLayout = getCameraLayout();
    // A local copy, so the null check and the two calls below all use the same renderer reference.
    OverlayRenderer renderer = this.renderer;
    if (renderer == null || rawInfo == null || cameraLayout == null) {
      return;
    }
    renderer.setCameraOrientation(rawInfo.b());
    renderer.setDisplayRectOnSurface(cameraLayout.getDisplayRectOnSurface());
  }

  @Override
  public void setOrientation(int orientation) {
    super.setOrientation(orientation);
    updateOrientation();
  }

  @Override
  public void onPreviewRectChanged(@NonNull Rect uiBounds, @NonNull Rect uiDisplayRegion) {
    super.onPreviewRectChanged(uiBounds, uiDisplayRegion);
    MTCameraLayout layout = getCameraLayout();
    if (layout != null) {
      // The same rectangle update is made for both preview-rect and display-area changes, so the
      // renderer always follows the layout's current texture mapping.
      RectF textureBounds = layout.computeRectOnSurface(true);
      Rect displayRegion = layout.getTextureRect();
      renderer.setDisplayRectOnSurface(textureBounds);
      renderer.setTextureRect(displayRegion);
    }
  }

  @Override
  public void onDisplayAreaChanged(@NonNull Rect uiBounds, @NonNull Rect uiDisplayRegion) {
    super.onDisplayAreaChanged(uiBounds, uiDisplayRegion);
    MTCameraLayout layout = getCameraLayout();
    if (layout != null) {
      RectF textureBounds = layout.computeRectOnSurface(true);
      Rect displayRegion = layout.getTextureRect();
      renderer.setDisplayRectOnSurface(textureBounds);
      renderer.setTextureRect(displayRegion);
    }
  }


  /**
   * Stores the process orientation with 90 added, modulo 360. In auto mode the device orientation
   * is used, so 270 becomes 0; otherwise the fixed mode value is used, so ORIENTATION_90 becomes
   * 180. Nothing happens before the renderer exists.
   */
  private void updateOrientation() {
    if (renderer != null) {
      if (orientationMode == OrientationModeEnum.ORIENTATION_AUTO) {
        orientation2 = (getOrientation() + 90) % 360;
        renderer.setProcessOrientation(orientation2);
        Logger3.debug(TAG, "Update process orientationA: " + orientation2);
      } else {
        orientation2 = (orientationMode.value() + 90) % 360;
        renderer.setProcessOrientation(orientation2);
        Logger3.debug(TAG, "Update process orientationB: " + orientation2);
      }
    }
  }

  /**
   * Executes a runnable on the render thread.
   *
   * @param runnable the runnable to run
   */
  public void runOnRenderThread(Runnable runnable) {
    renderer.runOnRenderThread(runnable);
  }

  /**
   * When the pool is empty, a new message is built with its own FrameResult. Messages that come
   * back from the pool keep their earlier payload, which processFrame partly clears.
   */
  private TaskMessage obtainResult() {
    TaskMessage result = resultPool.acquire();
    if (result == null) {
      result = new TaskMessage();
      result.payload = new FrameResult();
    }
    return result;
  }

  private void recycleResult(TaskMessage result) {
    if (result != null) {
      resultPool.release(result);
    }
  }

  @NonNull
  public MTCamera.q getSurfaceSize() {
    return surfaceSize;
  }

  @NonNull
  public OverlayRenderer getRenderer() {
    return renderer;
  }

  /**
   * Rebuilds the chain and anchor if needed, then runs each enabled processor in order. Every
   * compute result is handed to rc.onResult before the next processor reads. The frame is drawn
   * before processor 0 when the anchor is -2, or after the anchor processor unless that processor
   * is last. With no enabled processors, nothing is drawn here.
   */
  private void applyProcessors(DoubleBuffer rc, GlTextureListener.RenderFrameInfo pfi) {
    refreshProcessors();
    updateAnchorIndex();

    final int n = activeProcessors.size();
    int idtts;
    for (int k = 0; k < n; k++) {
      if (k == 0 && anchorIndex == -2) {
        onRenderFrame(rc, rc.getTextureRead());
      }
      ResultProcessor processor = activeProcessors.get(k);
      if (pfi.profiler != null) {
        pfi.profiler.start(processor.getName());
      }
      idtts = processor.compute(
          rc.getFboRead(),
          rc.getFboWrite(),
          rc.getTextureRead(),
          rc.getTextureWrite(),
          rc.getWidth(),
          rc.getHeight());
      rc.onResult(idtts);
      if (pfi.profiler != null) {
        pfi.profiler.stop(processor.getName());
      }
      if (k == anchorIndex && k != n - 1) {
        onRenderFrame(rc, rc.getTextureRead());
      }
    }
  }

  /**
   * An empty call is ignored and the previous chain is kept. A refresh is scheduled only when the
   * length or an element identity differs. The caller's array itself is stored, so later edits to
   * its contents are seen only after requestRefresh.
   */
  public void setProcessors(@NonNull ResultProcessor... processors) {
    if (processors.length == 0) {
      return;
    }
    if (this.processors != null) {
      if (this.processors.length == processors.length) {
        for (int i = 0; i < this.processors.length; i++) {
          if (this.processors[i] != processors[i]) {
            this.needsRefresh = true;
            break;
          }
        }
      } else {
        needsRefresh = true;
      }
    } else {
      needsRefresh = true;
    }
    this.processors = processors;
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public void setDetectionProcessors(ResultProcessor... processors) {
    if (processors == null || processors.length == 0) {
      anchorIndex = -2;
      return;
    }
    if (lastProcessors != null) {
      if (lastProcessors[lastProcessors.length - 1] == processors[processors.length - 1]) {
        processorsChanged = false;
      } else {
        processorsChanged = true;
      }
    } else {
      processorsChanged = true;
    }
    this.lastProcessors = processors;
  }

  public void setRenderTimestamp(long timestampNs) {
    renderer.setRenderTimestamp(timestampNs);
  }

  public void setRenderConfig(PreviewFrameListener previewFrameListener) {
    renderer.setPreviewFrameListener(previewFrameListener);
  }

  private void onRenderFrame(DoubleBuffer rc, int renderTextureId) {
    if (renderer != null) {
      renderer.renderFrame(rc, renderTextureId);
    }
  }

  /**
   * Call this after a processor's isEnabled result changes, because activeProcessors is rebuilt
   * only when this flag is set.
   */
  public void requestRefresh() {
    this.needsRefresh = true;
  }

  private void refreshProcessors() {
    if (needsRefresh) {
      activeProcessors.clear();
      if (processors != null) {
        for (int i = 0; i < processors.length; i++) {
          if (processors[i].isEnabled()) {
            activeProcessors.add(processors[i]);
          }
        }
      }
      // A rebuilt chain can move the anchor processor to a new index, so the anchor is always
      // recomputed after a refresh.
      this.processorsChanged = true;
      needsRefresh = false;
    }
  }

  /**
   * Finds the last enabled member of lastProcessors and sets the anchor to its index in
   * activeProcessors, or -2 if it is not there. The anchor also becomes -2 when no member is
   * enabled. When lastProcessors is null or empty, or activeProcessors is empty, the anchor keeps
   * its old value.
   */
  private void updateAnchorIndex() {
    if (processorsChanged) {
      search:
      if (lastProcessors != null && lastProcessors.length > 0) {
        for (int i = lastProcessors.length - 1; i >= 0; i--) {
          ResultProcessor target = lastProcessors[i];
          if (target.isEnabled()) {
            for (int j = 0; j < activeProcessors.size(); j++) {
              if (activeProcessors.get(j) == target) {
                anchorIndex = j;
                break search;
              }
              if (j == activeProcessors.size() - 1) {
                anchorIndex = -2;
                break search;
              }
            }
            break search;
          }
          if (i == 0) {
            anchorIndex = -2;
            break search;
          }
        }
      }
      processorsChanged = false;
    }
  }

  private void releaseProcessors() {
    if (this.processors != null) {
      this.processors = null;
    }
    if (this.activeProcessors != null) {
      activeProcessors.clear();
      this.activeProcessors = null;
    }
  }

  public void setImageReaderEnabled(boolean enabled) {
    Logger3.debug(TAG, "setEnableImageReader=" + enabled);
    this.imageReaderEnabled = enabled;
  }

  @Override
  public boolean isRecording() {
    // Returns true whenever ImageReader input is not used, which is either below KitKat or after
    // the flag was cleared.
    return !isImageReaderEnabled();
  }

  final class FrameProcessor implements FrameCallbacks.CameraSource {

    @Override
    public TaskMessage processFrame(FrameCallbacks.DataCallback callback) {
      return MTCameraPreviewManager.this.processFrame(callback);
    }
  }

  final class SurfaceListener implements GlTextureListener.SurfaceTextureListener {

    /**
     * Kept so that onSurfaceTextureDestroyed, which receives no argument, can pass on the same
     * texture it was given earlier.
     */
    private SurfaceTexture surfaceTexture;

    @Override
    @WorkerThread
    public void onSurfaceTextureAvailable(SurfaceTexture surface) {
      surfaceTexture = surface;
      MTCameraPreviewManager.this.onSurfaceTextureAvailable(surfaceTexture);
      // From Lollipop on, frame-available callbacks are delivered on the Handler from
      // getCamera().a(). Older versions use the overload without a Handler.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener(), getCamera().a());
      } else {
        surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener());
      }
    }

    @Override
    @WorkerThread
    public void onSurfaceTextureDestroyed() {
      MTCameraPreviewManager.this.onSurfaceTextureDestroyed(surfaceTexture);
    }
  }

  final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
      // Each new camera frame on the SurfaceTexture asks the renderer for one render pass.
      if (renderer != null) {
        renderer.requestRender();
      }
    }
  }

  final class RestartListener implements FrameCallbacks.FirstFrameCallback {
    @Override
    public void onFirstFrame() {
      // The first rendered frame triggers getCamera().l() on the main thread.
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          getCamera().l();
        }
      });
    }
  }

  final class FpsChangeListener implements FrameCallbacks.InputFrameCallback {
    @Override
    public void onInputFrame(int framesSinceLastCall, PipelineContext headContext) {
      // The output rate is updated only when the renderer reports 0 frames since its last call.
      // The monitor is keyed by the tag of the render target's index, and only positive readings
      // reach the layout.
      if (framesSinceLastCall == 0) {
        MTCameraLayout cameraLayout = getCameraLayout();
        if (cameraLayout != null) {
          long outputFps = outputFpsCounter.update(headContext.renderTarget.index.getTag());
          if (outputFps > 0) {
            cameraLayout.setFps(outputFps);
          }
        }
      }
    }
  }

  final class LifecycleListener implements GlTextureListener.GlLifecycleListener {

    @Override
    public void onCreated() {
      // GL resources were created on the renderer's thread, so the callbacks run there too.
      MTCameraPreviewManager.this.dispatchResourcesCreated();
    }

    @Override
    public void onReleased() {
      MTCameraPreviewManager.this.dispatchResourcesReleased();
    }
  }

  final class FrameReadyListener implements GlTextureListener.TextureModifier {

    @Override
    public void processPreviewFrame(GlTextureListener.RenderFrameInfo pfi) {
      MTCameraPreviewManager.this.processPreviewFrame(pfi);
    }
  }

  final class SegmentListener implements FrameCallbacks.SegmentDetectCallback {

    @Override
    public void detectSegment(
        PreviewInfo previewInfo,
        ByteBuffer buffer,
        byte[] buf,
        int width,
        int height,
        int yColStride,
        int yRowStride,
        int yOffset,
        int uColStride,
        int uRowStride,
        int uOffset,
        int vRowStride,
        boolean reuseResult,
        int orientation) {
      MTCameraPreviewManager.this.detectSegment(previewInfo, buffer, buf, width, height, yColStride, yRowStride,
          yOffset, uColStride, uRowStride, uOffset, vRowStride, reuseResult, orientation);
    }
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public interface FaceDetector {
    /**
     * 返回是否准备完毕
     *
     * @return true代表准备就绪，false代表目前未准备就绪，无法进行人脸检测并应用处理结果
     */
    boolean isReady();

    /**
     * pid receives the buffer stride from processFrame. The result is stored in a pooled message
     * and copied on the render side, so the detector may reuse the returned object when
     * reuseResult is true.
     */
    @WorkerThread
    FaceData detect(int pid, ByteBuffer buffer, @NonNull byte[] buf, int width, int height, float previewScale, boolean reuseResult);

    /**
     * 更新人脸检测数据
     */
    void updateFaceData(FaceData data);

    /**
     * 应用人脸检测结果
     */
    @WorkerThread
    void applyFaceResult(
        @Nullable FaceData faceData,
        byte[] buf,
        int width,
        int height,
        int rotation,
        boolean flipHorizontal,
        MTCamera.Facing facing);
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public interface HumanActionDetector {
    /**
     * 返回是否准备完毕
     *
     * @return true代表准备就绪，false代表目前未准备就绪，无法进行人体检测并应用处理结果
     */
    boolean isReady();

    @WorkerThread
    Object detect(
        ByteBuffer buffer,
        int format,
        int width,
        int height,
        boolean reuseResult,
        int rotation);

    /**
     * 应用人体检测结果
     */
    @WorkerThread
    void applyResult(Object result, int orientation, boolean flipHorizontal);
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public interface SlamDetector {
    /**
     * 返回是否准备完毕
     *
     * @return true代表准备就绪，false代表目前未准备就绪，无法进行slam处理
     */
    boolean isReady();

    @WorkerThread
    void process(byte[] yuv, int width, int height, int rotation);
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public interface SegmentDetector {
    /**
     * 返回是否准备完毕
     *
     * @return true代表准备就绪，false代表目前未准备就绪，无法进行分割处理
     */
    boolean isReady();

    @WorkerThread
    void process(
        PreviewInfo previewInfo,
        ByteBuffer buffer,
        byte[] buf,
        int width,
        int height,
        int yColStride,
        int yRowStride,
        int yOffset,
        int uColStride,
        int uRowStride,
        int uOffset,
        int vRowStride,
        boolean reuseResult,
        int rotation);
  }

  /**
   * Only DEFAULT_TEXTURE_MODE refers to this enum, and that constant is not read anywhere.
   */
  enum TextureMode {
    TEXTURE_MODE_OES(0),
    TEXTURE_MODE_YUV(1);

    private int value;

    TextureMode(int value) {
      this.value = value;
    }
  }

  public enum OrientationModeEnum {
    /**
     * The -1 value is never used for arithmetic; updateOrientation checks for AUTO before it calls
     * value().
     */
    ORIENTATION_AUTO(-1),
    ORIENTATION_90(90),
    ORIENTATION_180(180),
    ORIENTATION_270(270),
    ORIENTATION_0(0);

    private int mValue;

    OrientationModeEnum(int value) {
      this.mValue = value;
    }

    public int value() {
      return mValue;
    }
  }
}
