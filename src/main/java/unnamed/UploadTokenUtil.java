/*
 * Obtains an upload token for a file, first from a one-shot SharedPreferences cache and otherwise
 * from a signed HTTP request. requestToken returns right away, and each outcome is posted to
 * TokenCallback on the main thread through notifyCallback, including a cache hit. Result codes
 * are: -1 with a token on success; -102 for an unparseable or empty token list; 2 for an error
 * body without a readable err_code or err_msg; 0 for a transport failure; otherwise the server's
 * own err_code. cacheToken stores a token that the next request with the same cache key consumes.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.mtuploader.MtUploadService;
import com.renvozo.mtuploader.bean.MtTokenBean;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.bean.MtUploadRequestTokenBean;
import com.renvozo.secret.SigEntity;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTokenUtil
{

  private static Gson gson = new Gson();
  private static Type tokenListType = new TypeToken<List<MtTokenBean>>() { }.getType();
  /**
   * Chooses between the two built-in token servers when the request supplies none; false by
   * default.
   */
  private static boolean preStrategy;

  public static void setPreStrategy(boolean enable)
  {
    preStrategy = enable;
  }

  public static void requestToken(MtUploadBean bean, @Nullable MtUploadRequestTokenBean tokenBean, final TokenCallback callback)
  {
    final String uploadKey = bean.getUploadKey();
    String accessToken = bean.getAccessToken();
    String file = bean.getFile();
    String fileType = bean.getFileType();
    String suffix = bean.getSuffix();

    //首先从缓存中获取
    final String tokenJsonStr = getCachedToken(bean);
    if (!TextUtils.isEmpty(tokenJsonStr)) {
      UploadLog.log("MtTokenUtil", "get cache token successful");
      // A cache hit skips every later step, including file-type detection and signing; the stored
      // JSON is parsed as a single MtTokenBean.
      notifyCallback(callback, -1, null, gson.fromJson(tokenJsonStr, MtTokenBean.class));
      return;
    }

    // An empty fileType is inferred from the file name by getFileType.
    if (TextUtils.isEmpty(fileType)) {
      fileType = getFileType(file);
      UploadLog.log("MtTokenUtil", "file type not set, sdk auto read. fileType:" + fileType);
    } else {
      UploadLog.log("MtTokenUtil", "fileType:" + fileType);
    }
    // Null accessToken and suffix become empty strings, so the signer, header and log all get
    // non-null values.
    if (accessToken == null) {
      accessToken = "";
    }
    if (suffix == null) {
      suffix = "";
    }
    // A missing uploadKey is only logged; the request still goes out with it.
    if (TextUtils.isEmpty(uploadKey)) {
      UploadLog.warn("MtTokenUtil", "uploadKey is null");
    }
    String uri = "upload/policy";
    // These five values are given to the signer, in this order, together with uri. The same values
    // are sent below as query parameters, except the access token, which goes in a header.
    String[] parameters = {uploadKey, fileType, "1", accessToken, suffix};

    for (String parameter : parameters) {
      // the access token is masked in the log
      UploadLog.log("MtTokenUtil", "params:" + (!accessToken.isEmpty() && accessToken.equals(parameter) ? "***" : parameter));
    }

    SigEntity sigEntity = SigEntity.generatorSig(uri, parameters,
        "YOUR_APP_ID");
    ApiRequest request = new ApiRequest();

    // A non-empty server from tokenBean wins; otherwise preStrategy picks the built-in one.
    String requestUrl = tokenBean != null ? tokenBean.getRequestServer() : null;
    UploadLog.log("MtTokenUtil", "requestTokenBean custom made requestUrl:" + requestUrl);
    if (TextUtils.isEmpty(requestUrl)) {
      if (preStrategy) {
        requestUrl = "http://staging.token-service.example/";
      } else {
        requestUrl = "https://token-service.example/";
      }
    }

    // A base without a trailing slash gains one before upload/policy is appended.
    if (!requestUrl.endsWith("/")) {
      requestUrl += "/";
    }
    requestUrl += uri;

    UploadLog.log("MtTokenUtil", "get token requestUrl:" + requestUrl);

    request.setUrl(requestUrl);

    request.addQueryParam("app", uploadKey);
    request.addQueryParam("type", fileType);
    request.addQueryParam("count", "1");
    request.addHeader("Access-Token", accessToken);
    request.addQueryParam("sig", sigEntity.sig);
    request.addQueryParam("sigTime", sigEntity.sigTime);
    request.addQueryParam("sigVersion", sigEntity.sigVersion);
    request.addQueryParam("suffix", suffix);

    // Connect, read and write timeouts for this call are copied from the upload service's
    // settings.
    HttpConfig config = new HttpConfig();
    config.setConnectTimeout(MtUploadService.a().getTokenConnectTimeOut());
    config.setReadTimeout(MtUploadService.a().getTokenSocketReadTimeOut());
    config.setWriteTimeout(MtUploadService.a().getTokenSocketWriteTimeOut());
    UploadLog.log("MtTokenUtil", "getToken connect_time_out:" + config.getConnectTimeout());
    UploadLog.log("MtTokenUtil", "getToken read_time_out:" + config.getReadTimeout());
    UploadLog.log("MtTokenUtil", "getToken write_time_out:" + config.getWriteTimeout());

    HttpClient.getInstance().enqueue(request, new StringCallback()
    {
      @Override public void onSuccess(int statusCode, Map<String, List<String>> headers, String responseString)
      {
        UploadLog.log("MtTokenUtil", "onResponse:" + statusCode);
        // A success body is expected to be a JSON array of tokens, and only its first element is
        // returned.
        if (isResultSuccess(responseString)) {
          UploadLog.log("MtTokenUtil", "get new token isResultSuccess");
          List<MtTokenBean> tokenBeanList;
          try {
            // A parse failure, such as an error-free JSON object instead of a list, gives -102.
            tokenBeanList = gson.fromJson(responseString, tokenListType);
          } catch (Exception e) {
            UploadLog.log("MtTokenUtil", "token response format is not correct");
            notifyCallback(callback, -102, "token response format is not correct", null);
            return;
          }

          // An empty list yields code -102 with a message and no token.
          if (tokenBeanList == null || tokenBeanList.isEmpty()) {
            UploadLog.log("MtTokenUtil", "get new token tokenBeanList is empty");
            notifyCallback(callback, -102, "token response format is not correct", null);
          } else {
            UploadLog.log("MtTokenUtil", "get new token successful");
            MtTokenBean tokenBean = tokenBeanList.get(0);
            notifyCallback(callback, -1, null, tokenBean);
          }
        } else {
          UploadLog.log("MtTokenUtil", "get new token result failed");
          // The error object needs err_code as an int and err_msg; if either is missing, the
          // JSONException path reports code 2.
          try {
            JSONObject jsonObject = new JSONObject(responseString);
            int errorCode = jsonObject.getInt("err_code");
            String errorMsg = jsonObject.getString("err_msg");
            notifyCallback(callback, errorCode, errorMsg, null);
          } catch (JSONException ex) {
            UploadLog.logException("MtTokenUtil", ex);
            notifyCallback(callback, 2, "token response format is not correct", null);
          }
        }
      }

      @Override
      public void onFailure3(ApiRequest request, Exception e)
      {
        UploadLog.log("MtTokenUtil", "getToken onException");
        UploadLog.logException("MtTokenUtil", e);
        // Transport failures carry code 0 with neither message nor token; the exception only goes
        // to the log.
        notifyCallback(callback, 0, null, null);
      }
    }, config);

  }

  /**
   * Matches by suffix after lowercasing, with no dot check: 'Clip.MP4' gives video, 'song.mp3'
   * gives audio, and anything else, such as 'a.wav', gives photo. A null file throws
   * NullPointerException.
   */
  public static String getFileType(String file)
  {
    String path = file;
    path = path.toLowerCase();
    if (path.endsWith("mp4") || path.endsWith("mov") || path.endsWith("3gp")) {
      return "video";
    }
    if (path.endsWith("mp3")) {
      return "audio";
    }
    return "photo";
  }

  /**
   * Only a JSON object containing err_code counts as failure. Anything new JSONObject rejects,
   * including the expected JSON array of tokens, lands in the catch and counts as success.
   */
  private static boolean isResultSuccess(String result)
  {
    boolean success;
    try {
      JSONObject json = new JSONObject(result);
      success = !json.has("err_code");
    } catch (JSONException e) {
      e.printStackTrace();
      return true;
    }
    return success;
  }

  private static void notifyCallback(final TokenCallback callback, final int resultCode, final String errorMessage, final MtTokenBean tokenBean)
  {
    // A new main-looper Handler is made per call; the callback runs later on the main thread, not
    // inside the caller's call.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable()
    {
      @Override public void run()
      {
        callback.onResult(resultCode, errorMessage, tokenBean);
      }
    });
  }

  /**
   * An empty cache key skips the lookup and returns null; a hit is returned as raw JSON.
   */
  public static String getCachedToken(MtUploadBean bean)
  {
    String token = null;
    String key = getCacheKey(bean);
    if (!TextUtils.isEmpty(key)) {
      SharedPreferences preference = getTokenPrefs();
      token = preference.getString(key, null);
      if (!TextUtils.isEmpty(token)) {
        // a cached token is handed out once, then removed
        preference.edit().remove(key).apply();
      }
    }
    return token;
  }

  static void cacheToken(MtUploadBean bean, MtTokenBean tokenBean)
  {
    cacheTokenJson(bean, gson.toJson(tokenBean));
  }

  private static void cacheTokenJson(MtUploadBean bean, String tokenBeanJsonStr)
  {
    // A null bean or empty JSON stores nothing; an existing entry under the same key is
    // overwritten.
    if (bean != null && !TextUtils.isEmpty(tokenBeanJsonStr)) {
      String key = getCacheKey(bean);
      SharedPreferences preference = getTokenPrefs();
      preference.edit().putString(key, tokenBeanJsonStr).apply();
    }
  }

  private static SharedPreferences getTokenPrefs()
  {
    return PrefsUtils.getPreferences("tokenSp");
  }

  /**
   * Writing and reading use this same key, so a cached token only serves a bean that produces an
   * equal key.
   */
  private static String getCacheKey(MtUploadBean bean)
  {
    return UploadBeanUtil.getKey(bean);
  }

  public interface TokenCallback {
    void onResult(int resultCode, @Nullable String errorMessage, @Nullable MtTokenBean tokenBean);
  }
}
