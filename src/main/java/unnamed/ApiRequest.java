/*
 * Collects everything needed for one OkHttp call: URL, query parameters, headers and several kinds
 * of body content. buildRequest turns them into a Request. The method is chosen explicitly or from
 * whether any body map is filled, and buildPostRequest chooses the body format from which maps are
 * filled. All state lives in ConcurrentHashMaps and a single reused Request.Builder, so builds
 * accumulate on that builder. Once the caller has started the call, it must pass it back through
 * setCall for cancel to have any effect.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiRequest {
    /**
     * Log tag used by cancel.
     */
    private static final String TAG = "zz";
    /**
     * Only these query parameters and the headers map never count toward the GET/POST choice; the
     * four body maps below decide it.
     */
    private ConcurrentHashMap<String, String> queryParams;      //请求的url地址中的参数
    private ConcurrentHashMap<String, String> headers;          //请求的头部
    private ConcurrentHashMap<String, String> formFields;       //发送http请求的表单参数
    /**
     * When this map holds one entry, the key is parsed as a media type and the value becomes the
     * whole body. With more entries, each entry is a form-data field.
     */
    private ConcurrentHashMap<String, String> multipartFields;  //发送http请求的参数(单个时key为MediaType)
    private ConcurrentHashMap<String, File> files;              //请求的文件
    /**
     * The key is used both as the part name and as the filename, because a byte array carries no
     * name of its own.
     */
    private ConcurrentHashMap<String, byte[]> fileBytes;        //请求的文件
    /**
     * When null, the method is chosen by whether any body map has entries.
     */
    private String method;                                      //请求的方式
    private String url;
    private Context context;
    /**
     * Created once and reused on every build, so a body set by one build stays on the builder for
     * the next.
     */
    private Request.Builder requestBuilder;
    private ProgressRequestBody.UploadProgressListener progressListener;
    /**
     * Set only through setCall. Until then cancel has nothing to stop.
     */
    private Call call;
    private Object tag;

    public ApiRequest() {
        method = null;
        url = "";
        queryParams = new ConcurrentHashMap<>();
        headers = new ConcurrentHashMap<>();
        formFields = new ConcurrentHashMap<>();
        multipartFields = new ConcurrentHashMap<>();
        files = new ConcurrentHashMap<>();
        fileBytes = new ConcurrentHashMap<>();
        call = null;
        tag = null;
        requestBuilder = new Request.Builder();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Explicit GET or POST wins (trimmed, any case); otherwise the body maps decide: none filled
     * gives GET, any filled gives POST. The builder is kept between calls, so a second call builds
     * on the first call's URL, headers and body.
     */
    protected Request buildRequest() {
        // Request.Builder.url throws IllegalArgumentException for an empty or unparseable string,
        // which is what url holds after a failed setUrl.
        requestBuilder.url(buildUrl());
        // headers() replaces every header on the reused builder, so headers do not pile up across
        // builds the way a body does.
        requestBuilder.headers(buildHeaders());
        if (method != null) {
            // For example " post " trims and matches POST. Any other method, such as "PUT", falls
            // through to the choice based on the body maps.
            if (method.trim().equalsIgnoreCase("GET")) {
                return buildGetRequest();
            } else if (method.trim().equalsIgnoreCase("POST")) {
                return buildPostRequest();
            }
        }

        if (hasNoParams()) {
            return buildGetRequest();
        }

        return buildPostRequest();
    }

    /**
     * Query parameters are appended only when the URL parses; an unparseable URL is returned as is
     * and the parameters are dropped.
     */
    private String buildUrl() {
        if (queryParams == null || queryParams.isEmpty()) {
            return url;
        }
        // HttpUrl.parse is run again here because url may still be the initial empty string, which
        // does not parse.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return url;
        }

        HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
        // ConcurrentHashMap has no insertion order, so query parameters, form fields and parts may
        // go out in any order.
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            httpUrlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        return httpUrlBuilder.build().toString();
    }

    /**
     * Every header is a single value per name, since the map holds one value per key.
     */
    private Headers buildHeaders() {
        // Headers.of rejects null names or values. An empty map gives a request with no headers.
        return Headers.of(headers);
    }

    private Request buildGetRequest() {
        // Builds with whatever method and body the builder already holds. On a fresh builder that
        // is a GET with no body.
        return requestBuilder.build();
    }

    /**
     * Each single-kind case below covers exactly one filled map; any mix of kinds falls to the
     * final multipart/form-data branch.
     */
    private Request buildPostRequest() {
        if (hasNoParams()) {
            // A POST with nothing to send still gets an empty octet-stream body.
            requestBuilder.post(RequestBody.create(MediaType.parse("application/octet-stream"), ""));
        } else if (!formFields.isEmpty() && multipartFields.isEmpty() && files.isEmpty() && fileBytes.isEmpty()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> param : formFields.entrySet()) {
                formBuilder.add(param.getKey(), param.getValue());
            }
            // FormBody encodes each field as key=value pairs joined with &.
            RequestBody requestBody = formBuilder.build();
            requestBuilder.post(wrapWithProgress(requestBody));
        } else if (formFields.isEmpty() && !multipartFields.isEmpty() && files.isEmpty() && fileBytes.isEmpty()) {
            // With one entry the key is read as a MediaType and the value is the whole raw body,
            // e.g. "application/json" -> "{...}"; with two or more, each entry is a plain
            // form-data field.
            if (multipartFields.size() > 1) {
                // Two or more entries produce a multipart/form-data body with one text part per
                // key.
                MultipartBody.Builder mp = new MultipartBody.Builder();
                mp.setType(MultipartBody.FORM);
                for (Map.Entry<String, String> itr : multipartFields.entrySet()) {
                    mp.addFormDataPart(itr.getKey(), itr.getValue());
                }
                requestBuilder.post(wrapWithProgress(mp.build()));
            } else {
                // The map holds exactly one entry here; break stops after it.
                for (Map.Entry<String, String> itr : multipartFields.entrySet()) {
                    // MediaType.parse returns null for a key that is not a valid media type, and
                    // the body is then sent without a Content-Type.
                    requestBuilder.post(wrapWithProgress(RequestBody.create(MediaType.parse(itr.getKey()), itr.getValue())));
                    break;
                }
            }
        } else if (formFields.isEmpty() && multipartFields.isEmpty() && !files.isEmpty() && fileBytes.isEmpty()) {
            // One file is sent as the raw body with no part name or filename; two or more become
            // named parts using each file's name.
            if (files.size() > 1) {
                MultipartBody.Builder mp = new MultipartBody.Builder();
                mp.setType(MultipartBody.FORM);
                for (Map.Entry<String, File> itr : files.entrySet()) {
                    File f = itr.getValue();
                    mp.addFormDataPart(itr.getKey(), f.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), f));
                }
                requestBuilder.post(wrapWithProgress(mp.build()));
            } else {
                for (Map.Entry<String, File> itr : files.entrySet()) {
                    // The file's contents are read from disk when OkHttp writes the body, not when
                    // the request is built.
                    requestBuilder.post(wrapWithProgress(RequestBody.create(MediaType.parse("application/octet-stream"), itr.getValue())));
                    break;
                }
            }
        } else if (formFields.isEmpty() && multipartFields.isEmpty() && files.isEmpty() && !fileBytes.isEmpty()) {
            // Byte arrays have no file name, so the map key is used both as the part name and as
            // the filename.
            if (fileBytes.size() > 1) {
                MultipartBody.Builder mp = new MultipartBody.Builder();
                mp.setType(MultipartBody.FORM);
                for (Map.Entry<String, byte[]> itr : fileBytes.entrySet()) {
                    mp.addFormDataPart(itr.getKey(), itr.getKey(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), itr.getValue()));
                }
                requestBuilder.post(wrapWithProgress(mp.build()));
            } else {
                for (Map.Entry<String, byte[]> itr : fileBytes.entrySet()) {
                    requestBuilder.post(wrapWithProgress(RequestBody.create(MediaType.parse("application/octet-stream"), itr.getValue())));
                    break;
                }
            }
        } else {
            // FORM type is set in this mixed branch, as in the other multipart builders above.
            MultipartBody.Builder mp = new MultipartBody.Builder();
            mp.setType(MultipartBody.FORM);
            if (!formFields.isEmpty()) {
                // Form fields are encoded with FormBody first and then added as a single part of
                // the multipart body.
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> param : formFields.entrySet()) {
                    formBuilder.add(param.getKey(), param.getValue());
                }
                // All form fields go in as one nested url-encoded part without part headers, not
                // as separate form-data fields.
                mp.addPart(formBuilder.build());
            }
            // In a mixed body, every plain field becomes its own form-data part, even when there
            // is only one, unlike the single-entry raw body case above.
            if (!multipartFields.isEmpty()) {
                for (Map.Entry<String, String> itr : multipartFields.entrySet()) {
                    mp.addFormDataPart(itr.getKey(), itr.getValue());
                }
            }
            if (!files.isEmpty()) {
                for (Map.Entry<String, File> itr : files.entrySet()) {
                    File f = itr.getValue();
                    mp.addFormDataPart(itr.getKey(), f.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), f));
                }
            }
            if (!fileBytes.isEmpty()) {
                for (Map.Entry<String, byte[]> itr : fileBytes.entrySet()) {
                    mp.addFormDataPart(itr.getKey(), itr.getKey(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), itr.getValue()));
                }
            }
            // The whole multipart body is wrapped once, so the listener sees progress for the
            // combined upload.
            requestBuilder.post(wrapWithProgress(mp.build()));
        }
        // The POST and its body stay on the shared builder after this request is returned.
        return requestBuilder.build();
    }

    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * Every non-empty body is wrapped so upload progress reaches the listener; the listener may
     * still be null if none was set.
     */
    private RequestBody wrapWithProgress(RequestBody requestBody) {
        return new ProgressRequestBody(requestBody, progressListener);
    }

    private boolean hasNoParams() {
        // Query parameters and headers are not checked here, so a request that has only those
        // counts as having no parameters.
        return formFields.isEmpty() && multipartFields.isEmpty() && files.isEmpty() && fileBytes.isEmpty();
    }

    /**
     * A URL that fails to parse leaves url empty instead of throwing, so later building sees "".
     */
    public void setUrl(String urlString) {
        // HttpUrl.parse normalizes the address, for example lowercasing the scheme and host and
        // adding "/" when the path is empty.
        HttpUrl httpUrl = null;
        try {
            httpUrl = HttpUrl.parse(urlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (httpUrl == null) {
            url = "";
        } else {
            url = httpUrl.toString();
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so these put methods throw on null; a
     * repeated key replaces the earlier value.
     */
    public void addQueryParam(String key, String value) {
        queryParams.put(key, value);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addFormField(String key, String value) {
        formFields.put(key, value);
    }

    public void addFile(String key, File file) {
        files.put(key, file);
    }

    public void setProgressListener(ProgressRequestBody.UploadProgressListener uploadProgressListener) {
        // Must be set before buildRequest, because the listener is captured when each body is
        // wrapped.
        progressListener = uploadProgressListener;
    }

    /**
     * Does nothing until setCall has stored the running call.
     */
    public void cancel() {
        if (call != null) {
            LogUtil.debug(TAG, "cancel in httprequest.");
            // Cancelling an OkHttp call that is already running makes its pending execute or
            // callback fail with an IOException.
            call.cancel();
        }
    }
}
