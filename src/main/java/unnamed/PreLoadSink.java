/*
 * Counts the bytes written during a preload without keeping them. It ends the preload by throwing
 * PreLoadEndException when the task is cancelled, when its byte limit is reached, or when its time
 * limit has passed since the sink was created.
 */
package unnamed;

import com.danikula.videocache.PreLoadEndException;

/**
 * 预先加载
 */
public class PreLoadSink implements DataSink {

    private CacheTask request;
    private int loadedBytes;
    /**
     * Set when the sink is created, so the time limit counts from creation, not from the first
     * write.
     */
    private long startTime = -1;

    public PreLoadSink(CacheTask request) {
        this.request = request;
        this.loadedBytes = 0;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public boolean isPreLoad() {
        return true;
    }

    @Override
    public void write(byte[] b, int off, int len) throws PreLoadEndException {
        // Bytes are counted before the checks, so the write that crosses the limit counts too.
        // With a limit of 524288, two writes of 262144 end the preload on the second.
        loadedBytes += len;
        if (request.isCancelled()) {
            throw new PreLoadEndException("pre load is cancelled");
        }
        // A limit of zero or less turns off that check.
        if (request.getMaxBytes() > 0 && loadedBytes >= request.getMaxBytes()) {
            throw new PreLoadEndException("pre load complete");
        }
        if (request.getTimeoutMillis() > 0 && (System.currentTimeMillis() - startTime) >= request.getTimeoutMillis()) {
            throw new PreLoadEndException("pre load timeOut");
        }
    }

    @Override
    public int getMaxLength() {
        return request.getMaxBytes();
    }

    @Override
    public int getPreferredLength() {
        return request.getMaxBytes();
    }

    /**
     * Nothing is buffered, so flush has no work to do.
     */
    @Override
    public void flush() {

    }
}
