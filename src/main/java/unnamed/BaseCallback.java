/*
 * Adapts an OkHttp Callback to two abstract hooks. Failures go to onError with the stored task,
 * and responses are wrapped with that task in an HttpResult for onResponse2. setTask should be
 * called before the request completes, since the task is read at callback time.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BaseCallback {

    private ApiRequest task;
    /**
     * 对OkHttp回调的一次包装，结果转交给onResponse2/onError。
     */
    private Callback callback = new Callback() {

        //请求失败回调
        @Override
        public void onFailure(Call call, IOException e) {
            onError(task, e);
        }

        //请求成功回调
        @Override
        public void onResponse(Call call, Response response) {
            onResponse2(new HttpResult(getTask(), response));
        }
    };

    public void setTask(ApiRequest task) {
        this.task = task;
    }

    public ApiRequest getTask() {
        return this.task;
    }

    public Callback getCallback() {
        return this.callback;
    }

    public abstract void onResponse2(HttpResult result);

    public abstract void onError(ApiRequest task, Exception e);
}
