/*
 * Abstract render stage with a lifecycle: it is prepared with the engine, pipeline context and
 * frame info, renders with an EGL core and a task, and is then reset or released.
 */
package unnamed;

public abstract class RenderStage {
    
    public abstract String getName();
    
    public abstract void render(EglCore eglCore, Object task);
    
    public abstract void release();
    
    public abstract boolean prepare(RenderEngine renderEngine, PipelineContext pipelineContext, RenderData.RenderFrameInfo renderInfo, int mode);
    
    public abstract void reset();
    
    public abstract boolean isReady();
}
