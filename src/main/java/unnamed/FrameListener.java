/*
 * YuvPreviewDataProducer calls this at the end of startRender, after storing the result that
 * getRenderInfo hands out.
 */
package unnamed;

/**
 * 每处理完一帧预览数据后回调
 */

public interface FrameListener {
    void onFrameReady();
}
