/*
 * Hands a PipelineContext to a listener once the pipeline reports that it is ready.
 */
package unnamed;

public interface PipelineCallback {
    
    void onPipelineReady(PipelineContext preview);
}
