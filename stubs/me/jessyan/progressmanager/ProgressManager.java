/* Stand-in for ProgressManager (me.jessyan, not served): only the members this app calls. */
package me.jessyan.progressmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.progressmanager.body.ProgressResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Reports download progress per URL. {@link #with} adds a network interceptor that wraps the
 * body of every response whose request URL has listeners; listeners run on the main thread.
 */
public final class ProgressManager {

    private static final int DEFAULT_REFRESH_TIME = 150;
    private static volatile ProgressManager instance;

    /**
     * A plain HashMap that never drops listeners; the library keys them in a WeakHashMap.
     */
    private final Map<String, List<ProgressListener>> responseListeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int refreshTime = DEFAULT_REFRESH_TIME;

    private final Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            if (response.body() == null) {
                return response;
            }
            List<ProgressListener> listeners = listenersFor(chain.request().url().toString());
            if (listeners.isEmpty()) {
                return response;
            }
            return response.newBuilder()
                    .body(new ProgressResponseBody(handler, response.body(), listeners, refreshTime))
                    .build();
        }
    };

    private ProgressManager() {
    }

    public static ProgressManager getInstance() {
        if (instance == null) {
            synchronized (ProgressManager.class) {
                if (instance == null) {
                    instance = new ProgressManager();
                }
            }
        }
        return instance;
    }

    /** Adds the progress interceptor (as a network interceptor) and returns the same builder. */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(interceptor);
    }

    /** Listens to the download of {@code url} (matched against the request URL string). */
    public void addResponseListener(String url, ProgressListener listener) {
        synchronized (responseListeners) {
            List<ProgressListener> list = responseListeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                responseListeners.put(url, list);
            }
            list.add(listener);
        }
    }

    /** Minimum interval in ms between two progress callbacks of one transfer. */
    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    /** Hands an error that happened outside the transfer to the listeners of {@code url} (id -1). */
    public void notifyOnErorr(String url, Exception exception) {
        for (ProgressListener l : listenersFor(url)) {
            l.onError(-1, exception);
        }
    }

    private List<ProgressListener> listenersFor(String url) {
        synchronized (responseListeners) {
            List<ProgressListener> list = responseListeners.get(url);
            return list == null ? new ArrayList<ProgressListener>() : new ArrayList<>(list);
        }
    }
}
