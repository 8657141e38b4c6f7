/*
 * Base for camera preview features. On creation it looks up the preview manager feature, registers
 * itself for that manager's resource-created and resource-released events, and runs the filter
 * library's native init once per process. Subclasses schedule GL work with postToPreview, which
 * hands runnables to the manager's render thread. They switch their effect with setEffectEnabled,
 * which asks the manager to refresh only when the value changes. onCreate must run before either
 * call, because both use the manager field it sets.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.core.MTFilterLibrary;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

/**
 * 预览组件基类, 提供 {@link #postToPreview(Runnable)} 接口
 *
 */
public abstract class AbstractPreviewComponent extends CameraFeature implements MTCameraPreviewManager.ResourceCallback {
    /**
     * Static, so the native init below runs at most once for all instances in the process, not
     * once per component.
     */
    private static boolean ndkInitialized = false;
    private MTCameraPreviewManager previewManager;
    private boolean renderingEnabled;
    private boolean processingEnabled;
    private boolean effectEnabled;
    private boolean paused4;
    private boolean darkCornerEnabled;

    protected AbstractPreviewComponent(boolean effectEnabled, boolean paused4, boolean darkCornerEnabled) {
        this.effectEnabled = effectEnabled;
        this.paused4 = paused4;
        this.darkCornerEnabled = darkCornerEnabled;
    }

    @Override
    public void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);
        previewManager = findFeature(MTCameraPreviewManager.class);
        if (previewManager == null) {
            // Fails fast because postToPreview and setEffectEnabled use the preview manager without a
            // null check.
            throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
        }
        // After this registration the manager delivers onResourcesCreated and onResourcesReleased
        // to this component; subclasses override those empty hooks.
        previewManager.addResourceCallback(this);

        // 此处要进行初库操作
        if (!ndkInitialized) {
            ndkInitialized = true;
            MTFilterLibrary.ndkInit(getContext());
        }
    }

    /**
     * 切换到Preview线程执行
     */
    @AnyThread
    protected void postToPreview(Runnable runnable) {
        previewManager.runOnRenderThread(runnable);
    }

    /**
     * 设置是否开启效果，变化时请求刷新
     */
    public void setEffectEnabled(boolean effectEnabled) {
        // A refresh is requested only on a real change: going from false to true triggers one, and
        // true to true triggers none.
        if (this.effectEnabled != effectEnabled) {
            previewManager.requestRefresh();
        }
        this.effectEnabled = effectEnabled;
    }

    /**
     * 是否开启效果
     */
    public boolean isEffectEnabled() {
        return effectEnabled;
    }

    /**
     * 设置是否开启渲染
     */
    protected void setRenderingEnabled(boolean enabled) {
        this.renderingEnabled = enabled;
    }

    /**
     * 设置是否开启结果处理
     */
    protected void setProcessingEnabled(boolean enabled) {
        this.processingEnabled = enabled;
    }

    @Override
    public void onResourcesCreated() {

    }

    @Override
    public void onResourcesReleased() {

    }
}
