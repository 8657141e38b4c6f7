package unnamed;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

/**
 * 相机控制接口。<br/>
 * 相机操作在单独的相机线程中执行，回调在UI线程中。<br/>
 * Active-主要操作相机<br/>
 * Standby-备用相机<br/>
 */
public interface CameraController {

    /**
     * 摄像头API状态的监听器
     */
    @MainThread
    public interface StateListener {
        /**
         * 相机视图启动场景
         */
        void onCameraStarting(CameraController cameraController);

        /**
         * 相机是可用的，此后才可以使用
         */
        void onCameraOpened(CameraController cameraController, @NonNull CameraProfile openedProfile);

        /**
         * 相机错误的场景
         */
        void onCameraError(CameraController cameraController, @NonNull MTCamera.CameraError error);

        /**
         * 当调用图片尺寸的变化
         */
        void onPictureSizeChanged(@NonNull MTCamera.n pSize);

        /**
         * 当调用预览尺寸的变化
         */
        void onPreviewSizeChanged(@NonNull MTCamera.p pSize);

        /**
         * 相机视图停止场景
         */
        void onCameraStopping(CameraController cameraController);

        /**
         * 当调用flash时变化
         */
        void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode);

        /**
         * 当调用聚焦是变化
         */
        void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode);

        /**
         * 相机启动动作
         */
        void onCameraStarted(CameraController cameraController);

        /**
         * 关闭中调用
         */
        void onCameraClosing(CameraController cameraController);

        /**
         * 关闭调用
         */
        void onCameraClosed(CameraController cameraController);

        /**
         * 释放调用
         */
        void onCameraReleased(CameraController cameraController);
    }

    /**
     * 预览监听器API
     */
    @MainThread
    public interface PreviewStateListener {

        /**
         * 当预览状态调用时
         */
        void onPreviewStateChanged(MTCamera.m previewState);

        /**
         * 当预览停止调用时
         */
        void onPreviewStopped();

        /**
         * 当预览开始调用时
         */
        void onPreviewStarted();

        /**
         * 当预览恢复时的调用
         */
        void onPreviewResumed();
    }

    /**
     * 预览帧监听器回调
     */
    public interface PreviewFrameCallback {
        /**
         * 当每一帧调用时
         */
        @WorkerThread
        void onPreviewFrame(byte[] bytes);
    }

    /**
     * 拍照监听器
     */
    @MainThread
    public interface PictureListener {
        /**
         * 当拍照是调用
         */
        void onPictureStart();

        /**
         * 当拍照完成调用
         */
        void onPictureTaken();

        /**
         * 当拍完照保存调用
         */
        void onPictureSaved();

        /**
         * 拍照结束调用
         */
        void onPictureEnd();
    }

    /**
     * 对焦监听器
     */
    public interface FocusListener {
        /**
         * 对焦变化时调用
         */
        void onFocusChanged();
    }

    /**
     * 相机错误监听器
     */
    @MainThread
    public interface ErrorListener {
        /**
         * 错误发生时调用
         */
        void onError(MTCamera.CameraError error);
    }

    /**
     * 相机配置器
     */
    public interface ParamsBuilder {

        /**
         * 设置相机缩放等级
         */
        ParamsBuilder setZoom(int level);

        /**
         * 设置相机flash mode
         */
        ParamsBuilder setFlashMode(MTCamera.FlashMode flashMode);

        /**
         * 设置相机对焦模式
         */
        ParamsBuilder setFocusMode(MTCamera.FocusMode focusMode);

        /**
         * 设置相机图片尺寸
         */
        ParamsBuilder setPictureSize(MTCamera.n pSize);

        /**
         * 设置相机预览尺寸
         */
        ParamsBuilder setPreviewSize(MTCamera.p pSize);

        /**
         * 设置视频稳定运行
         */
        ParamsBuilder setVideoStabilization(boolean enable);

        /**
         * 设置相机帧率范围
         */
        ParamsBuilder setFpsRange(int[] fpsRange);

        /**
         * 递交更改
         * 提交所有参数更改，并将其应用到相机设置
         */
        boolean commit();

        /**
         * 设置曝光补偿值
         */
        ParamsBuilder setExposureCompensation(int value);

        /**
         * 设置启动面部识别
         */
        ParamsBuilder setFaceDetection(boolean enable);
    }

    /**
     * 获得相机配置器
     */
    ParamsBuilder getParamsBuilder();

    /**
     * 获取相机线程的Handler
     */
    Handler getCameraHandler();

    /**
     * 获取激活相机ID
     */
    @Nullable
    String getActiveCameraId();

    /**
     * 获取备用相机ID
     */
    @Nullable
    String getStandbyCameraId();

    /**
     * 注册相机错误回调
     */
    @MainThread
    void addErrorListener(ErrorListener callback);

    /**
     * 当前相机是否拥有默认的激活相机
     */
    boolean hasActiveCamera();

    /**
     * 当前相机是否拥有备用相机
     */
    boolean hasStandbyCamera();

    /**
     * 当前相机是否拥有打开的相机
     */
    boolean isOpened();

    /**
     * 当前打开的是否为激活相机
     */
    boolean isActive();

    /**
     * 当前打开的是否为备用相机
     */
    boolean isStandby();

    /**
     * 设置预览数据流显示
     */
    @MainThread
    void setPreviewDisplay(SurfaceHolder holder);

    /**
     * 设置预览纹理
     */
    @MainThread
    void setPreviewTexture(SurfaceTexture texture);

    /**
     * 关闭相机
     */
    void closeCamera();

    /**
     * 开始预览
     */
    void startPreview();

    /**
     * 隐藏API开始预览
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    void startPreviewInternal();

    /**
     * 隐藏API停止预览
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    void stopPreviewInternal();

    /**
     * 停止预览
     */
    void stopPreview();

    /**
     * 打开相机
     */
    void openCamera(String cameraId, long timeout);


    /**
     * 注册拍照回调句柄
     */
    @MainThread
    void addPictureListener(PictureListener listener);

    /**
     * 注册相机状态改变监听的回调句柄
     */
    @MainThread
    void addStateListener(StateListener listener);

    /**
     * 注册预览状态监听变化回调
     */
    @MainThread
    void addPreviewStateListener(PreviewStateListener listener);

    /**
     * 设置相机图片大小信息
     */
    void setSizes(List<MTCamera.Area> previewSizes, List<MTCamera.Area>
            pictureSizes);

    /**
     * 设置相机预览显示方向
     */
    void setDisplayOrientation(int displayOrientation);

    /**
     * 释放当前相机
     */
    void release();

    /**
     * 注册预览视频回调
     */
    @MainThread
    void addPreviewCallback(PreviewFrameCallback callback);

    /**
     * 移除预览视频回调
     */
    @MainThread
    boolean removePreviewCallback(PreviewFrameCallback callback);


    /**
     * 拍照
     */
    void takePicture(int rotation, boolean smooth, boolean continuous);

    /**
     * 注册对焦回调句柄
     */
    @MainThread
    void addFocusListener(FocusListener listener);

    /**
     * 打开指定ID的相机
     */
    void openCameraInternal(String cameraId);
}
