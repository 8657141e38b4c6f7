package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The account SDK's HTTP client: sends an ApiRequest on OkHttp and hands the reply to the
 * callback. The request's own content decides GET or POST.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private static final Callback IGNORE = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            response.close();
        }
    };
    private final OkHttpClient client = new OkHttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void enqueue(ApiRequest request, BaseCallback callback) {
        Call call = client.newCall(request.buildRequest());
        request.setCall(call);
        if (callback != null) {
            callback.setTask(request);
        }
        call.enqueue(callback != null ? callback.getCallback() : IGNORE);
    }

    public void get(ApiRequest request, BaseCallback callback) {
        enqueue(request, callback);
    }

    public void post(ApiRequest request, BaseCallback callback) {
        enqueue(request, callback);
    }
}
