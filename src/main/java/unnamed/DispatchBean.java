/*
 * Holds a parsed dispatch result: the source key it was requested for and its candidate UrlBeans.
 * parseJson picks the response entry keyed by the source URL, and fromJsonObject turns that
 * entry's "urls" array into beans. A null result means nothing usable was found.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的dispatch结果封装
 *
 */
public class DispatchBean {
    private String source;
    private UrlBean[] urls;

    public DispatchBean() {
    }

    public DispatchBean(String sourceUrl, UrlBean[] urlBeans) {
        this.source = sourceUrl;
        this.urls = urlBeans;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public UrlBean[] getUrls() {
        return urls;
    }

    public void setUrls(UrlBean[] urls) {
        this.urls = urls;
    }

    /**
     * Returns null when the object is null or "urls" is absent or empty. Otherwise each slot is
     * passed to UrlBean.fromJson, so a non-object element leaves a null slot in the array.
     */
    public static DispatchBean fromJsonObject(JSONObject object, String source) {
        DispatchBean bean = new DispatchBean();
        bean.setSource(source);
        if (object == null)
            return null;
        JSONArray urls = object.optJSONArray("urls");
        if (urls == null || urls.length() == 0)
            return null;
        UrlBean[] urlBeans = new UrlBean[urls.length()];
        for (int i = 0; i < urls.length(); i++) {
            urlBeans[i] = UrlBean.fromJson(urls.optJSONObject(i));
        }
        bean.setUrls(urlBeans);
        return bean;
    }

    /**
     * 解析dispatch请求返回结果中的urlbean信息
     */
    public static DispatchBean parseJson(String response, String sourceUrl) {
        try {
            JSONObject result = new JSONObject(response).optJSONObject(sourceUrl);
            return DispatchBean.fromJsonObject(result, sourceUrl);
        } catch (JSONException e) {
            // Malformed JSON is printed and reported as null, the same as an absent entry.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        String string = "[";
        for (int i = 0; i < urls.length; ++i) {
            string += "{" + urls[i].toString() + "}";
            if (i < urls.length - 1)
                string += ",";
        }
        return string;
    }
}
