/*
 * Per-frame record of the frame index, the mirror and flip flags, and the input and output texture
 * references. copyFrom and reset move between states without allocating.
 */
package unnamed;

import android.support.annotation.NonNull;

public class FrameState {
    
    public int frameIndex;
    
    public boolean mirroredFlag;
    
    public boolean flipped;
    
    public RenderData.TextureRef output;
    
    public RenderData.TextureRef input;
    
    /**
     * Copies the texture references themselves, so both states then share the same TextureRef
     * objects.
     */
    public void copyFrom(@NonNull FrameState frameState) {
        this.input = frameState.input;
        this.output = frameState.output;
        this.frameIndex = frameState.frameIndex;
        this.flipped = frameState.flipped;
        this.mirroredFlag = frameState.mirroredFlag;
    }
    
    public void reset() {
        this.input = null;
        this.output = null;
        this.frameIndex = 0;
        this.flipped = false;
        this.mirroredFlag = false;
    }
}
