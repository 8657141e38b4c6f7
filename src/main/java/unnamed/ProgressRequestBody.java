/*
 * Wraps a RequestBody so that uploading it reports progress. Content type and length are delegated
 * to the wrapped body. writeTo routes the bytes through a counting ForwardingSink, which calls the
 * listener after each chunk passes downstream.
 */
package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final UploadProgressListener listener;
    //包装完成的BufferedSink
    private BufferedSink sink;

    private static final String TAG = "aaf";

    public ProgressRequestBody(RequestBody body, UploadProgressListener listener) {
        this.body = body;
        this.listener = listener;


    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    //拿到body的大小
    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each write wraps the sink it is given, so a second write reaches the new sink and counts
        // from 0.
        this.sink = Okio.buffer(wrapSink(sink));
        body.writeTo(this.sink);
        // Flushing pushes the last buffered bytes through the counting sink; without it the final
        // progress call may not fire before writeTo returns.
        this.sink.flush();
    }

    //实际的写入过程，每次写入都会回调接口通知进度
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long contentLength = 0L;
            long byteWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                try {
                    super.write(source, byteCount);
                    // The total is fetched on the first write. If the body reports 0, it is
                    // queried again on each write, and -1 for an unknown length is passed on
                    // unchanged.
                    if (contentLength == 0) {
                        //获得contentLength的值，后续不再调用
                        contentLength = contentLength();
                    }
                    //增加当前写入的字节数
                    byteWritten += byteCount;
                    LogUtil.error(TAG, "sink : " + byteWritten + "/" + contentLength);
                    //回调
                    if (listener != null) {
                        listener.onProgress(byteWritten, contentLength);
                    }
                } catch (IllegalStateException e) {
                    throw new IOException(e.getMessage());
                } catch (IllegalArgumentException e) {
                    throw new IOException(e.getMessage());
                }
            }
        };
    }

    //回调接口，实时返回写入的进度，方便在上层实时监控
    public interface UploadProgressListener {
        void onProgress(long currentBytes, long totalBytes);
    }


}
