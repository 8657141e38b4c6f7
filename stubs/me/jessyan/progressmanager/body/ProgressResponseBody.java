/* Stand-in for ProgressManager's ProgressResponseBody (not served): wraps a response body to report read progress. */
package me.jessyan.progressmanager.body;

import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;

import me.jessyan.progressmanager.ProgressListener;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/** Counts bytes as they are read and posts {@link ProgressInfo} snapshots (and read errors) to the listeners on {@code handler}. */
public final class ProgressResponseBody extends ResponseBody {

    private final ResponseBody delegate;
    private final List<ProgressListener> listeners;
    private final Handler handler;
    private final int refreshTime;
    private final ProgressInfo info;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(Handler handler, ResponseBody delegate, List<ProgressListener> listeners, int refreshTime) {
        this.delegate = delegate;
        this.listeners = listeners;
        this.handler = handler;
        this.refreshTime = refreshTime;
        this.info = new ProgressInfo(System.nanoTime(), delegate.contentLength());
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(counting(delegate.source()));
        }
        return bufferedSource;
    }

    private Source counting(Source source) {
        return new ForwardingSource(source) {
            private long lastRefresh = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read;
                try {
                    read = super.read(sink, byteCount);
                } catch (final IOException e) {
                    final long id = info.id;
                    for (final ProgressListener l : listeners) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onError(id, e);
                            }
                        });
                    }
                    throw e;
                }
                if (read == -1) {
                    if (info.finish) {
                        return read;
                    }
                    info.finish = true;
                } else {
                    info.currentBytes += read;
                    if (info.contentLength > 0 && info.currentBytes >= info.contentLength) {
                        info.finish = true;
                    }
                }
                // Only the byte count and the finish flag are tracked, so listeners get no
                // transfer speed, unlike the library's ProgressInfo, which also reports speed per
                // interval.
                long now = SystemClock.elapsedRealtime();
                if (info.finish || now - lastRefresh >= refreshTime) {
                    lastRefresh = now;
                    final ProgressInfo snapshot = info.copy();
                    for (final ProgressListener l : listeners) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onProgress(snapshot);
                            }
                        });
                    }
                }
                return read;
            }
        };
    }
}
