/*
 * Uploads a local image as the user's avatar in two network stages, then lets a later profile
 * update carry the uploaded avatar. getUploadToken saves the callback and the local path in static
 * fields and requests an upload token on a background executor. TokenResponseHandler checks that
 * reply and calls uploadAvatar, which posts the file as a multipart form to the host named in the
 * token reply. On success the avatar URL and its signature are kept in static fields, and
 * updateUser adds them to its parameters. Because every stage shares these fields, the calls must
 * run in that order.
 */
package unnamed;

import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkUploadTokenBean;
import com.renvozo.library.account.bean.AccountSdkUserBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 头像上传者
 */

public class AvatarUploader {
    /**
     * Both paths are appended to AccountSdk.getWebBaseUrl(); they are public and non-final, so
     * callers can change them at runtime.
     */
    public static String uploadTokenPath = "/storage/get_upload_token.json";
    public static String updateUserPath = "/users/update.json";

    /**
     * Written by getUploadToken and read later by uploadAvatar, so it is only meaningful after a
     * token request has started.
     */
    private static String localAvatarPath;
    /**
     * Set only after an upload reply parses; updateUser sends it whenever it is non-empty, so it
     * stays in use for later updates until replaced.
     */
    private static String avatarUrl;
    /**
     * Paired with avatarUrl, but read from the upload host's reply rather than from the token
     * reply.
     */
    private static String avatarUrlSig;
    /**
     * The listener for the whole token-then-upload chain; each getUploadToken call replaces it, so
     * only the latest caller is notified.
     */
    private static MTAccount.TokenCallback avatarListener;

    /**
     * 获取上传token
     */
    public static void getUploadToken(final String localPath, MTAccount.TokenCallback callback) {
        // The static fields are assigned inside the task, so they change only when the executor
        // runs it, not when getUploadToken returns.
        ExecutorUtil.execute2(new Runnable() {
            @Override
            public void run() {

                AccountSdkLog.debug("requestGetUploadToken: begin");
                avatarListener = callback;
                localAvatarPath = localPath;
                ApiRequest request = new ApiRequest();
                request.setUrl(AccountSdk.getWebBaseUrl() + uploadTokenPath);
                // The same access token goes both into the header and into the signed parameters.
                String token = AccountSdk.parseAccessToken(AccountSdk.getClientId());
                request.addHeader("Access-Token", token);
                HashMap<String, String> params = ApiConstants.buildCommonParams(AccountSdk.getClientId());
                params.put("type", "avatar");
                params.put("ext", "jpg");
                ApiConstants.addSignedParams(request, true, token, params);
                // The reply goes to TokenResponseHandler, which continues the chain by calling
                // uploadAvatar.
                HttpClient.getInstance().get(request, new TokenResponseHandler());
            }
        });

    }

    /**
     * 上传头像
     */
    public static void uploadAvatar(AccountSdkUploadTokenBean.MainData dataBean) {
        // A missing file sends no request and reports onFailure with code -1.
        File file = new File(localAvatarPath);
        if (file.exists()){
            String token = dataBean.getToken();
            String url = dataBean.getUpload_host();
            OkHttpClient httpClient = new OkHttpClient();
            RequestBody fileBody;
            fileBody = RequestBody.create(MediaType.parse("image/png"), file);
            // The token and key come from the token reply; the file part uses the file's own name.
            MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .addFormDataPart("token", token)
                    .addFormDataPart("key", dataBean.getKey())
                    .build();
            Request request = new Request.Builder().url(url).post(requestBody).build();
            // newBuilder keeps the first client's settings and adds only a 5000 ms read timeout.
            httpClient = httpClient.newBuilder()
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
                    .build();
            Call call = httpClient.newCall(request);
            // enqueue returns at once, and OkHttp delivers these callbacks on its own background
            // thread, so the listener is not called on the caller's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AccountSdkLog.debug("requestUpload: onFailure " + e.getMessage());
                    if (avatarListener != null) {
                        avatarListener.onFailure(-1, "上传失败。");
                    }

                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Any JSON error, including a missing url_sig, lands in the catch and is
                    // reported as onFailure with code -1.
                    try {
                        if (response != null && response.body() != null) {
                            JSONObject object = new JSONObject(response.body().string());
                            // The public URL comes from the token reply, and only the signature
                            // comes from the upload reply. Both are stored before onSuccess, so an
                            // updateUser call made from onSuccess already sees them.
                            avatarUrl = dataBean.getUrl();
                            avatarUrlSig = object.getString("url_sig");
                            AccountSdkLog.debug("requestUpload: onResponse avatarUrl" + avatarUrl + "|" + avatarUrlSig);
                            if (avatarListener != null) {
                                avatarListener.onSuccess(avatarUrl);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (avatarListener != null) {
                            avatarListener.onFailure(-1, "上传失败。");
                        }
                    }
                }
            });
        }else{
            if (avatarListener != null) {
                avatarListener.onFailure(-1, "上传失败。");
            }
        }

    }

    /**
     * 更新用户信息
     */
    public static void updateUser(MTAccount.UserInfo userInfo, final MTAccount.UserInfoCallback callback) {
        // Builds the request on the caller's thread and hands it to HttpClient, which reports back
        // through the anonymous StringCallback.
        ApiRequest request = new ApiRequest();
        String token = AccountSdk.parseAccessToken(AccountSdk.getClientId());
        request.addHeader("Access-Token", token);
        request.setUrl(AccountSdk.getWebBaseUrl() + updateUserPath);
        HashMap<String, String> params = ApiConstants.buildCommonParams(AccountSdk.getClientId());
        // Avatar parameters are included only if an upload has succeeded earlier in this process.
        if (!TextUtils.isEmpty(avatarUrl)) {
            AccountSdkLog.debug("requestUpdateUser: avatarUrl " + avatarUrl);
            params.put("avatar", avatarUrl);
        }
        if (!TextUtils.isEmpty(avatarUrlSig)) {
            AccountSdkLog.debug("requestUpdateUser: avatarUrlSig " + avatarUrlSig);
            params.put("avatar_url_sig", avatarUrlSig);
        }
        // Null or empty profile fields are left out, so the request carries only the fields that
        // were given; an empty string cannot clear a field through this method.
        if (!TextUtils.isEmpty(userInfo.getScreen_name())) {
            params.put("screen_name", userInfo.getScreen_name());
        }
        if (!TextUtils.isEmpty(userInfo.getGender())) {
            params.put("gender", userInfo.getGender());
        }
        if (!TextUtils.isEmpty(userInfo.getBirthday())) {
            params.put("birthday", userInfo.getBirthday());
        }
        if (!TextUtils.isEmpty(userInfo.getCountry())) {
            params.put("country", userInfo.getCountry());
        }
        if (!TextUtils.isEmpty(userInfo.getProvince())) {
            params.put("province", userInfo.getProvince());
        }
        if (!TextUtils.isEmpty(userInfo.getCity())) {
            params.put("city", userInfo.getCity());
        }
        if (!TextUtils.isEmpty(userInfo.getDescription())) {
            params.put("description", userInfo.getDescription());
        }
        // Always sent, with the fixed value "false".
        params.put("from_account_page", "false");
        ApiConstants.addSignedParams(request, false, token, params);
        HttpClient.getInstance().post(request, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, Exception e) {
                if (callback != null) {
                    callback.onException(e);
                }
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String result) {
                // With status 200, a meta code of 0 yields onSuccess with the raw JSON, and a
                // non-zero code with a message yields onFailure(code, msg). Any other status
                // yields onFailure with that status and the raw body, for example onFailure(500,
                // body).
                if (statusCode == 200) {
                    try {
                        AccountSdkLog.debug("requestUpdateUser:" + result);
                        AccountSdkUserBean userBean = JsonUtil.fromJson(result, AccountSdkUserBean.class);
                        // A body that cannot become a bean is reported as onFailure with status
                        // 200 and the raw text.
                        if (userBean == null) {
                            if (callback != null) {
                                callback.onFailure(statusCode, result);
                            }
                            return;
                        }
                        AccountSdkUserBean.MetaBean meta = userBean.getMeta();
                        if (meta != null && meta.getCode() == 0) {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else if (meta != null && !TextUtils.isEmpty(meta.getMsg()) && callback != null) {
                            callback.onFailure(meta.getCode(), meta.getMsg());
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onException(e);
                        }
                    }
                } else if (callback != null) {
                    callback.onFailure(statusCode, result);
                }

            }
        });
    }

    /**
     * Handles the token reply; it is the only way uploadAvatar gets its MainData.
     */
    static class TokenResponseHandler extends StringCallback {

        /**
         * The private constructor means only AvatarUploader creates this handler.
         */
        private TokenResponseHandler() {
        }

        @Override
        public void onFailure3(ApiRequest request, Exception e) {
            // Transport errors go to onException, while bad replies go to onFailure.
            if (avatarListener != null) {
                avatarListener.onException(e);
            }
        }

        @Override
        public void onSuccess(int statusCode, Map<String, List<String>> headers, String result) {
            AccountSdkLog.debug("requestGetUploadToken: " + statusCode);
            // For example, status 500 gives onFailure(500). Status 200 with code 0 and main data
            // starts the upload. A non-zero code with a message gives onFailure(code, msg), and
            // everything else gives code -1.
            if (statusCode == 200) {
                AccountSdkUploadTokenBean uploadTokenBean = JsonUtil.fromJson(result, AccountSdkUploadTokenBean.class);
                if (uploadTokenBean == null) {
                    notifyFailure(-1);
                    return;
                }
                AccountSdkUploadTokenBean.MetaBean meta = uploadTokenBean.getMeta();
                if (meta != null && meta.getCode() == 0) {
                    AccountSdkUploadTokenBean.ResponseInfo responseInfo = uploadTokenBean.getResponse();
                    if (responseInfo == null) {
                        notifyFailure(-1);
                        return;
                    }
                    AccountSdkUploadTokenBean.MainData dataBean = responseInfo.getMain();
                    if (dataBean != null) {
                        AccountSdkLog.debug("requestUpload: begin ");
                        // uploadAvatar only enqueues its request, so this callback returns without
                        // waiting for the upload.
                        uploadAvatar(dataBean);
                    } else {
                        notifyFailure(-1);
                    }
                } else if (meta != null && !TextUtils.isEmpty(meta.getMsg())) {
                    if (avatarListener != null) {
                        avatarListener.onFailure(meta.getCode(), meta.getMsg());
                    }
                } else {
                    notifyFailure(-1);
                }
            } else {
                notifyFailure(statusCode);
            }
        }

        /**
         * Every generic failure shares one message, and only the code varies: -1 or the HTTP
         * status.
         */
        private void notifyFailure(int code) {
            if (avatarListener != null) {
                avatarListener.onFailure(code, "上传失败。");
            }
        }
    }

}
