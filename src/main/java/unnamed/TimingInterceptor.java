/*
 * Measures how long the rest of the interceptor chain takes for each request. It reports that time
 * in milliseconds to an optional listener, along with any exception thrown.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingInterceptor implements Interceptor {
    private NetworkListener listener;

    public TimingInterceptor() {
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        long startTime = System.nanoTime();
        Request request = null;
        String url = null;
        try {
            request = chain.request();
            Response response = chain.proceed(request);
            return response;
        } catch (Exception e) {
            if (listener != null) {
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                }

                listener.onError(url, e);
            }

            throw e;
        } finally {
            long endTime = System.nanoTime();
            if (listener != null) {
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                }

                // Runs on success and failure alike, so a failed call gets onError and then
                // onProgress; 2,500,000 ns elapsed reports 2.5.
                listener.onProgress(url, (float) ((endTime - startTime) / 1000000.00));
            }

        }


    }
}
