/*
 * Receives the downloaded bytes. A preload sink can stop a transfer from write, and the length
 * getters report a byte limit, with -1 from SocketSink meaning no limit.
 */
package unnamed;

import com.danikula.videocache.PreLoadEndException;

import java.io.IOException;

/**
 * 数据输出接口
 */
public interface DataSink {

    /**
     * Can throw PreLoadEndException to end the transfer early, as PreLoadSink does once a limit is
     * reached.
     */
    void write(byte b[], int off, int len) throws PreLoadEndException, IOException;
    void flush() throws IOException;
    boolean isPreLoad();
    int getMaxLength();
    int getPreferredLength();

}
