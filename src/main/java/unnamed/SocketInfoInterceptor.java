/*
 * Reports to a listener the remote address and port of the connection a request used, once its
 * response has returned.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SocketInfoInterceptor implements Interceptor {
    private NetworkListener listener;

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = null;
        Request request = chain.request();
        if (request != null && request.url() != null) {
            url = request.url().toString();
        }

        // chain.connection() is null for an OkHttp application interceptor, so this must be added
        // as a network interceptor.
        InetSocketAddress inetSocketAddress = chain.connection().route().socketAddress();
        Response response = chain.proceed(request);

        if (listener != null) {
            listener.onConnect(url, inetSocketAddress.getAddress(), inetSocketAddress.getPort());
        }
        return response;
    }
}
