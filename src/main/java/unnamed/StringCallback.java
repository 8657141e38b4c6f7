/*
 * Reads each response body fully into a String and hands it to onSuccess with the status code and
 * headers. Transport failures and body read errors both go to onFailure3 with the stored task.
 */
package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class StringCallback extends BaseCallback {

    @Override
    public final void onError(ApiRequest task, Exception e) {
        onFailure3(getTask(), e);
    }

    @Override
    public final void onResponse2(HttpResult result) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(result.getResponse().body().string());
            onSuccess(result.getResponse().code(), result.getHeaders(), sb.toString());
        } catch (IOException e) {
            onFailure3(getTask(), e);
        }
    }

    public abstract void onSuccess(int code, Map<String, List<String>> headers, String responseBody);

    public abstract void onFailure3(ApiRequest task, Exception e);
}
