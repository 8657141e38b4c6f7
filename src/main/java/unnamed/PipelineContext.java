/*
 * Bundles render target info, preview geometry and frame state with a FrameBuffer passed in at
 * construction, plus two flags. reset clears only the render target and leaves preview info, frame
 * state and flags as they were.
 */
package unnamed;

public class PipelineContext {
    
    public final RenderData.RenderFrameInfo renderTarget = new RenderData.RenderFrameInfo();
    
    public final PreviewInfo previewInfo = new PreviewInfo();
    
    public final FrameState frameState = new FrameState();
    
    public final FrameBuffer frameBuffer;
    
    public boolean initialized;
    
    public boolean processed;
    
    public PipelineContext(FrameBuffer frameBuffer) {
        this.frameBuffer = frameBuffer;
    }
    
    public void reset() {
        this.renderTarget.reset();
    }
}
