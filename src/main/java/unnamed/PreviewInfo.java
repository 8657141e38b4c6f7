/*
 * Keeps the geometry of a preview frame and turns a normalized crop rectangle and a rotation in
 * degrees into pixel crops, a viewport and quad coordinate arrays. Callers store the surface and
 * frame sizes, crop rect, orientation, crop mode and crop flag, then call computeLayout.
 * computeLayout fills width, height, textureCrop and viewport, then sourceCrop, then picks the
 * vertex and texture coordinate arrays. correctedOrientation is recomputed whenever
 * processOrientation or hint changes. copyFrom copies values into this instance's own size and
 * rect objects but shares the coordinate arrays.
 */
package unnamed;

import android.graphics.RectF;
import android.support.annotation.NonNull;

public class PreviewInfo {
    
    private final String tag;
    
    private final Size2 previewSize;
    
    private final CropRect sourceCrop;
    
    private final CropRect textureCrop;
    
    private final CropRect viewport;

    /**
     * Normalized crop with each side in 0..1. computeLayout widens an empty rect to the full 0..1
     * range.
     */
    private final RectF cropRect;
    
    private final Size2 surfaceSize;
    
    private final Size2 outputSize;
    
    private final Size2 rawSize;
    
    private final Size2 frameSize;
    
    private boolean flipped;
    
    /**
     * Rotation in degrees. The layout code handles only 0, 90, 180 and 270; any other value logs a
     * warning and leaves earlier results in place.
     */
    private int processOrientation;
    
    /**
     * Equals processOrientation, turned a further 180 degrees when OrientationUtils.isReversed
     * returns true for the current hint.
     */
    private int correctedOrientation;
    
    private boolean hint;
    
    private float[] vertexCoords;
    
    /**
     * Null until computeLayout runs with a handled orientation.
     */
    private float[] texCoords;
    
    /**
     * Output size in pixels, written by computeTextureCrop.
     */
    private int width;
    
    private int height;
    
    /**
     * Mode 2 selects one set of crop and coordinate mappings; every other value selects the second
     * set.
     */
    private int cropMode;
    
    /**
     * When true, the output is cropped through textureCrop. When false, the full input size is
     * used and the crop offset moves to sourceCrop instead.
     */
    private boolean cropEnabled;
    
    public PreviewInfo() {
        this.tag = "PreviewInfo";
        this.previewSize = new Size2();
        this.sourceCrop = new CropRect();
        this.textureCrop = new CropRect();
        this.viewport = new CropRect();
        this.cropRect = new RectF();
        this.surfaceSize = new Size2();
        this.outputSize = new Size2();
        this.rawSize = new Size2();
        this.frameSize = new Size2();
        // Both orientations start at 90, which matches the initial vertex array: outside mode 2,
        // selectCoords also picks the rotation-0 set for 90.
        this.processOrientation = 90;
        this.correctedOrientation = 90;
        this.hint = false;
        this.vertexCoords = GlConstants.VERTICES_ROTATION_0;
        this.cropMode = 1;
        this.cropEnabled = true;
    }
    
    /**
     * cropMode and cropEnabled are not copied, and the coordinate arrays are shared rather than
     * duplicated.
     */
    public void copyFrom(@NonNull PreviewInfo info) {
        this.flipped = info.flipped;
        this.processOrientation = info.processOrientation;
        this.correctedOrientation = info.correctedOrientation;
        this.hint = info.hint;
        this.previewSize.width = info.previewSize.width;
        this.previewSize.height = info.previewSize.height;
        this.vertexCoords = info.vertexCoords;
        this.texCoords = info.texCoords;
        this.width = info.width;
        this.height = info.height;
        this.sourceCrop.set(info.sourceCrop);
        this.textureCrop.set(info.textureCrop);
        this.viewport.set(info.viewport);
        this.cropRect.set(info.cropRect);
        this.surfaceSize.width = info.surfaceSize.width;
        this.surfaceSize.height = info.surfaceSize.height;
        this.outputSize.width = info.outputSize.width;
        this.outputSize.height = info.outputSize.height;
        this.rawSize.width = info.rawSize.width;
        this.rawSize.height = info.rawSize.height;
        this.frameSize.width = info.frameSize.width;
        this.frameSize.height = info.frameSize.height;
    }
    
    public void setPreviewSize(int width, int height) {
        this.previewSize.width = width;
        this.previewSize.height = height;
    }
    
    public Size2 getPreviewSize() {
        return this.previewSize;
    }
    
    public boolean isFlipped() {
        return this.flipped;
    }
    
    public int getCorrectedOrientation() {
        return this.correctedOrientation;
    }
    
    public int getOrientation() {
        return this.processOrientation;
    }
    
    public boolean isHint() {
        return this.hint;
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public int getHeight() {
        return this.height;
    }
    
    /**
     * An unchanged value returns early and skips the corrected-orientation update.
     */
    public void setProcessOrientation(int orientation) {
        if (this.processOrientation == orientation) {
            return;
        }
        
        Log2.debug("PreviewInfo", "new processOrientation:" + orientation);
        this.processOrientation = orientation;
        this.updateCorrectedOrientation();
    }
    
    /**
     * Example: processOrientation 270 with a reversed hint gives (270 + 180) % 360 = 90.
     */
    private void updateCorrectedOrientation() {
        if (OrientationUtils.isReversed(this.hint)) {
            this.correctedOrientation = (this.processOrientation + 180) % 360;
        } else {
            this.correctedOrientation = this.processOrientation;
        }
        
        Log2.debug("PreviewInfo", "corrected orientation:" + this.correctedOrientation);
    }
    
    /**
     * Unlike setProcessOrientation, this recomputes the corrected orientation even if the hint is
     * unchanged.
     */
    public void setHint(boolean hint) {
        Log2.debug("PreviewInfo", "setHint");
        this.hint = hint;
        this.updateCorrectedOrientation();
    }
    
    public void setSurfaceTextureSize(int width, int height) {
        Log2.debug("PreviewInfo", "setSurfaceTextureSize width:" + width + " height:" + height);
        this.surfaceSize.width = width;
        this.surfaceSize.height = height;
    }
    
    public void setSurfaceSize(Size2 size) {
        this.setSurfaceTextureSize(size.width, size.height);
    }
    
    public void setOutputSize(Size2 size) {
        this.outputSize.width = size.width;
        this.outputSize.height = size.height;
    }
    
    public Size2 getOutputSize() {
        return this.outputSize;
    }
    
    public void setFrameSize(int width, int height) {
        this.frameSize.width = width;
        this.frameSize.height = height;
    }
    
    public float[] getVertexCoords() {
        return this.vertexCoords;
    }
    
    public float[] getTexCoords() {
        return this.texCoords;
    }
    
    /**
     * Setters only store values, so changed sizes, crop or orientation take effect on the next
     * call to this method.
     */
    public void computeLayout() {
        // A crop with zero width or height, including the initial empty RectF, is replaced by the
        // full frame 0..1.
        if (this.cropRect.width() == 0 || this.cropRect.height() == 0) {
            this.cropRect.left = 0;
            this.cropRect.right = 1;
            this.cropRect.top = 0;
            this.cropRect.bottom = 1;
        }
        
        int processOrientation = this.getProcessOrientation();
        RectF cropRect = this.getCropRect();
        this.computeTextureCrop(this.getSurfaceSize(), cropRect, processOrientation);
        this.computeSourceCrop();
        this.selectCoords(processOrientation);
    }
    
    public void setCropRect(RectF cropRect) {
        this.cropRect.left = cropRect.left;
        this.cropRect.right = cropRect.right;
        this.cropRect.top = cropRect.top;
        this.cropRect.bottom = cropRect.bottom;
    }
    
    public int getProcessOrientation() {
        return this.processOrientation;
    }
    
    public CropRect getSourceCrop() {
        return this.sourceCrop;
    }
    
    public CropRect getTextureCrop() {
        return this.textureCrop;
    }
    
    public CropRect getViewport() {
        return this.viewport;
    }
    
    public Size2 getSurfaceSize() {
        return this.surfaceSize;
    }
    
    public Size2 getRawSize() {
        return this.rawSize;
    }
    
    public RectF getCropRect() {
        return this.cropRect;
    }
    
    /**
     * Maps the normalized crop into the rotated input. For 90 and 270 the input width and height
     * are swapped first, so all results are in rotated pixels.
     */
    private void computeTextureCrop(Size2 inputSize, RectF userCrop, int processOrientation) {
        float left;
        float top;
        float right;
        float bottom;
        int inputW;
        int inputH;
        if (processOrientation != 270 && processOrientation != 90) {
            inputW = inputSize.width;
            inputH = inputSize.height;
        } else {
            inputW = inputSize.height;
            inputH = inputSize.width;
        }
        
        // Example: outside mode 2 at 90 degrees the crop is transposed, so left 0.25 and right
        // 0.75 become top 0.25 and bottom 0.75. In mode 2 at 90 it is flipped vertically instead.
        if (this.cropMode == 2) {
            switch(processOrientation) {
                case 90:
                    top = 1.0F - userCrop.bottom;
                    bottom = 1.0F - userCrop.top;
                    left = userCrop.left;
                    right = userCrop.right;
                    break;
                case 180:
                    top = 1.0F - userCrop.right;
                    bottom = 1.0F - userCrop.left;
                    left = 1.0F - userCrop.bottom;
                    right = 1.0F - userCrop.top;
                    break;
                case 270:
                    top = userCrop.top;
                    bottom = userCrop.bottom;
                    left = 1.0F - userCrop.right;
                    right = 1.0F - userCrop.left;
                    break;
                case 0:
                    top = userCrop.left;
                    bottom = userCrop.right;
                    left = userCrop.top;
                    right = userCrop.bottom;
                    break;
                default:
                    Log2.warn("PreviewInfo", "invalid orientation");
                    // Returns before writing anything, so width, height, textureCrop and viewport
                    // keep their previous values.
                    return;
            }
        } else {
            switch(processOrientation) {
                case 90:
                    top = userCrop.left;
                    bottom = userCrop.right;
                    left = userCrop.top;
                    right = userCrop.bottom;
                    break;
                case 180:
                    top = 1.0F - userCrop.bottom;
                    bottom = 1.0F - userCrop.top;
                    left = userCrop.left;
                    right = userCrop.right;
                    break;
                case 270:
                    top = 1.0F - userCrop.right;
                    bottom = 1.0F - userCrop.left;
                    left = 1.0F - userCrop.bottom;
                    right = 1.0F - userCrop.top;
                    break;
                case 0:
                    top = userCrop.top;
                    bottom = userCrop.bottom;
                    left = 1.0F - userCrop.right;
                    right = 1.0F - userCrop.left;
                    break;
                default:
                    Log2.warn("PreviewInfo", "invalid orientation");
                    return;
            }
        }
        
        if (!this.cropEnabled) {
            this.width = inputW;
            this.height = inputH;
            this.textureCrop.x = 0;
            this.textureCrop.y = 0;
        } else {
            // Example: surface 1280×720 at 90 gives inputW 720 and inputH 1280. With top 0.25,
            // bottom 0.75, left 0 and right 1, the output is 360×1280 and textureCrop is x -180, y
            // 0.
            this.width = Math.round(inputW * (bottom - top));
            this.height = Math.round(inputH * (right - left));
            this.textureCrop.x = -Math.round(inputW * top);
            this.textureCrop.y = -Math.round(inputH * (1.0F - right));
        }
        
        // textureCrop keeps the full input size at a negative offset while the viewport is only
        // width×height, so the whole input is drawn shifted into the smaller viewport.
        this.textureCrop.width = inputW;
        this.textureCrop.height = inputH;
        this.viewport.x = 0;
        this.viewport.y = 0;
        this.viewport.width = this.width;
        this.viewport.height = this.height;
    }
    
    /**
     * Outside mode 2 the arrays are shifted by one step: 90 uses the 0 set, 180 the 90 set, 270
     * the 180 set and 0 the 270 set. An unknown orientation keeps the previous arrays.
     */
    private void selectCoords(int processOrientation) {
        if (this.cropMode == 2) {
            switch(processOrientation) {
                case 0:
                    this.vertexCoords = GlConstants.VERTICES_ROTATION_0;
                    this.texCoords = GlConstants.TEX_COORDS_ROTATION_0;
                    break;
                case 90:
                    this.vertexCoords = GlConstants.VERTICES_ROTATION_90;
                    this.texCoords = GlConstants.TEX_COORDS_ROTATION_90;
                    break;
                case 180:
                    this.vertexCoords = GlConstants.VERTICES_ROTATION_180;
                    this.texCoords = GlConstants.TEX_COORDS_ROTATION_180;
                    break;
                case 270:
                    this.vertexCoords = GlConstants.VERTICES_ROTATION_270;
                    this.texCoords = GlConstants.TEX_COORDS_ROTATION_270;
                    break;
                default:
                    Log2.warn("PreviewInfo", "invalid orientation");
            }
        } else {
            switch(processOrientation) {
                case 0:
                    this.vertexCoords = GlConstants.VERTICES_ROTATION_270;
                    this.texCoords = GlConstants.TEX_COORDS_ROTATION_270;
                    break;
                case 90:
                    this.vertexCoords = GlConstants.VERTICES_ROTATION_0;
                    this.texCoords = GlConstants.TEX_COORDS_ROTATION_0;
                    break;
                case 180:
                    this.vertexCoords = GlConstants.VERTICES_ROTATION_90;
                    this.texCoords = GlConstants.TEX_COORDS_ROTATION_90;
                    break;
                case 270:
                    this.vertexCoords = GlConstants.VERTICES_ROTATION_180;
                    this.texCoords = GlConstants.TEX_COORDS_ROTATION_180;
                    break;
                default:
                    Log2.warn("PreviewInfo", "invalid orientation");
            }
        }
    }
    
    /**
     * Applies the crop offset to the frame only when cropEnabled is false, the reverse of
     * computeTextureCrop. Example: a 1920×1080 frame with left 0.1 and bottom 0.9 gives x -192 and
     * y -108.
     */
    private void computeSourceCrop() {
        if (!this.cropEnabled) {
            this.sourceCrop.x = -Math.round(this.frameSize.width * this.cropRect.left);
            this.sourceCrop.y = -Math.round(this.frameSize.height * (1.0F - this.cropRect.bottom));
        } else {
            this.sourceCrop.x = 0;
            this.sourceCrop.y = 0;
        }
        
        this.sourceCrop.width = this.frameSize.width;
        this.sourceCrop.height = this.frameSize.height;
    }
    
    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }
    
    /**
     * Takes effect only on the next computeLayout.
     */
    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
        Log2.debug("PreviewInfo", "PreviewInfo setEnableCropOutputTexture :" + cropEnabled);
    }
}
