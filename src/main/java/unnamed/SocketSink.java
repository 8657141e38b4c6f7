/*
 * Sends proxy output to a client socket through a buffered stream created on first use. It reports
 * itself as a non-preload sink with no length limit (-1).
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 数据输出到socket
 */
public class SocketSink implements DataSink {

    private Socket socket;
    private OutputStream output;

    public SocketSink(Socket socket) {
        this.socket = socket;
    }

    /**
     * Wraps the socket's stream once and reuses it, so bytes stay in the buffer until it fills or
     * flush is called.
     */
    private OutputStream getOutput() throws IOException {
        if (output == null) {
            output = new BufferedOutputStream(socket.getOutputStream());
        }
        return output;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        getOutput().write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        // Must be called after writing, or bytes still in the buffer never reach the client.
        getOutput().flush();
    }

    /**
     * 是否为预加载 不为预加载
     */
    @Override
    public boolean isPreLoad() {
        return false;
    }

    /**
     * 无最大长度限制
     */
    @Override
    public int getMaxLength() {
        return -1;
    }

    /**
     * 输出无最大大小
     */
    @Override
    public int getPreferredLength() {
        return -1;
    }

}
