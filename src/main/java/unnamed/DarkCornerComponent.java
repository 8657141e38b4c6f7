/*
 * Preview feature that applies a dark-corner renderer to camera frames through a result processor
 * proxy. The builder chooses the initial on/off state, which becomes the base class effect flag.
 * When the preview manager reports its resources created, a renderer is made and initialized, and
 * from then on setEffectEnabled forwards each state to the renderer's setMirrored. The proxy comes
 * from getRendererProxy. It reads the same flag to report whether it is enabled, and draws with
 * the renderer once one exists.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

public class DarkCornerComponent extends AbstractPreviewComponent {
    private final DarkCornerRendererProxy rendererProxy;
    @Nullable
    private DarkCornerRenderer darkCornerRenderer;

    private DarkCornerComponent(Builder builder) {
        // The builder's enabled value is passed as the base class's effectEnabled flag, which
        // isEnabled of the proxy later reports.
        super(builder.enabled, false, false);
        rendererProxy = new DarkCornerRendererProxy();
    }

    @Override
    public void setEffectEnabled(boolean effectEnabled) {
        super.setEffectEnabled(effectEnabled);
        // Before resources are created there is no renderer; onResourcesCreated copies the current
        // on/off state to it.
        if (darkCornerRenderer != null) {
            darkCornerRenderer.setMirrored(effectEnabled);
        }
    }

    @Override
    public void onResourcesCreated() {
        super.onResourcesCreated();
        // A new renderer is built on each resources-created callback and replaces any earlier one.
        darkCornerRenderer = new DarkCornerRenderer();
        darkCornerRenderer.init();
        darkCornerRenderer.setMirrored(isEffectEnabled());
    }

    public MTCameraPreviewManager.ResultProcessor getRendererProxy() {
        return rendererProxy;
    }

    @Deprecated
    @WorkerThread
    public void setLegacyKey(String key) {
    }

    public class DarkCornerRendererProxy implements MTCameraPreviewManager.ResultProcessor {
        @Override
        public String toString() {
            return "MTDarkCornerRendererProxy";
        }

        @Override
        public int compute(int width, int height, int inputTextureId, int outputTextureId, int frameIndex, int totalFrameCount) {
            // Until the renderer exists the proxy returns 0 without drawing. The renderer takes
            // width, input texture, height and output texture in that order, which differs from
            // this method's parameter order.
            return darkCornerRenderer != null
                    ? darkCornerRenderer.renderToTexture(width, inputTextureId, height, outputTextureId, frameIndex, totalFrameCount)
                    : 0;
        }

        @Override
        public boolean isEnabled() {
            // The processor counts as enabled exactly when the component's effect is switched on.
            return isEffectEnabled();
        }

        @Override
        public String getName() {
            return null;
        }
    }

    public static class Builder {
        private boolean enabled = true;

        public Builder() {
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public DarkCornerComponent build() {
            return new DarkCornerComponent(this);
        }
    }
}
