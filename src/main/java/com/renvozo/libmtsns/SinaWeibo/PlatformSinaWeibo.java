/*
 * Connects a host activity to Weibo: it signs in through an SSO handler, keeps the session in
 * WeiboSession, and turns typed request objects into Weibo API calls whose JSON replies become
 * SnsResult notifications. handleRequest picks a private method by the request's runtime class.
 * Most of those methods check their input, report a -1001 result before calling out, and later map
 * the reply through mapErrorCode or a fixed code. The constructor builds the AuthInfo from the
 * platform config and initialises WeiboSdk with it, and the host's activity results must be
 * forwarded so the SSO handler created by login can see them. Multi-picture shares run in two
 * phases: each picture is uploaded for an id, then one text post carries the joined ids.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccessToken;
import unnamed.PlatformBase;
import unnamed.RequestDispatcher;
import unnamed.SnsResult;
import unnamed.SsoHandler;
import unnamed.ShareResourceIds;
import unnamed.TokenStore;
import unnamed.WeiboAuthListener;
import unnamed.WeiboException;
import unnamed.WeiboRequestCallback;
import unnamed.WeiboRequestExecutor;
import unnamed.WeiboSdk;
import unnamed.WeiboSession;
import unnamed.WeiboUploadRequest;
import unnamed.WeiboUser;

/**
 * Each instance holds at most one SsoHandler, replaced on every login, and a lazily built
 * AuthInfo; the token, uid and cached user live in WeiboSession and TokenStore, reached through
 * the context.
 */
public class PlatformSinaWeibo extends PlatformBase
{
    /**
     * Built once by buildAuthInfo and reused afterwards; null until the constructor calls it.
     */
    private AuthInfo authInfo;
    /**
     * Set by login and read by onActivityResult; stays null until the first login, so activity
     * results arriving earlier are dropped.
     */
    private SsoHandler ssoHandler;

    /**
     * buildAuthInfo also stores its result in the field, so the local here is only handed to
     * WeiboSdk.init. The platform config must already be reachable after super, since
     * buildAuthInfo casts it to PlatformSinaWeiboConfig.
     */
    public PlatformSinaWeibo(Activity context) {
        super(context);
        AuthInfo authInfo = buildAuthInfo();
        WeiboSdk.init(getContext(), authInfo);
    }

    /**
     * Forwards the host's activity result to the handler created by the latest login; while no
     * login has been started, results are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SNSLog.debug("requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data + " mSsoHandler:" + ssoHandler);
        if (ssoHandler != null) {
            ssoHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With a null callback, the outcome reaches callers only through notifyResult and
     * notifyCancel.
     */
    @Override
    public void login() {
        login(null);
    }

    /**
     * Returns silently when the context is no longer valid. Outcomes are reported under action
     * 65537: success with code 0, cancel through notifyCancel, and SDK exceptions as -1006 with
     * the SDK's message. An invalid token shows a Toast only, with no notification and no
     * callback.
     */
    @Override
    protected void login(final PlatformCallback callback) {
        if(!isContextValid())
            return;
        // Clears every cookie in the WebView store before authorizing, so the login page starts
        // without an earlier web session; createInstance comes first so a sync manager exists for
        // the context.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();

        // A new handler is created per call, so onActivityResult always feeds the most recent
        // login attempt.
        ssoHandler = new SsoHandler(getContext());
        ssoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(AccessToken oauthToken) {
                SNSLog.debug("onComplete");
                // The listener may fire after the host has gone away; each of its methods checks
                // the context first and does nothing otherwise.
                if (!isContextValid())
                    return;
                // The SDK token is handed to TokenStore before its validity is checked, so this
                // happens even when the branch below rejects it.
                TokenStore.save(getContext(), oauthToken);
                String token = oauthToken.getToken();
                String expires_in = String.valueOf(oauthToken.getExpiresTime());
                String refresh_token = oauthToken.getRefreshToken();
                String uid = oauthToken.getUid();
                Bundle b = oauthToken.getBundle();
                String userName = b.getString("userName");

                // A fresh AccessToken is rebuilt from the token string and the expiry time
                // rendered as a decimal string, e.g. 7200 becomes "7200". Its validity, not that
                // of the SDK token, decides the branch below.
                AccessToken accessToken = new AccessToken(token, expires_in);
                accessToken.setUid(uid);

                // Only a valid session is written to WeiboSession together with the refresh token.
                // The user name from the bundle is saved only when present, and the optional
                // callback runs after the 65537 notification.
                if (accessToken.isSessionValid()) {
                    WeiboSession.saveToken(getContext(), accessToken, refresh_token);
                    if (userName != null)
                        WeiboSession.saveUserName(getContext(), userName);
                    notifyResult(65537, new SnsResult(0, getContext().getString(ShareResourceIds.ShareStringIds.login_success)));
                    if (callback != null)
                        callback.onSuccess();
                } else {
                    // If the bundle holds a non-empty "code", it is appended on a new line after
                    // the failure text; e.g. code "abc" ends the Toast with "Obtained the code:
                    // abc".
                    String code = b.getString("code");
                    String message = getContext().getString(ShareResourceIds.ShareStringIds.weibosdk_demo_toast_auth_failed);
                    if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code: " + code;
                    }
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onCancel() {
                SNSLog.debug("onCancel");
                if (!isContextValid())
                    return;
                notifyCancel(65537);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                SNSLog.debug("onWeiboException");
                if (!isContextValid())
                    return;
                notifyResult(65537, new SnsResult(-1006, e.getErrorMessage()));
            }
        });


    }

    /**
     * Local sign-out: clears WebView cookies and the stored session without calling the server,
     * then reports code 0 under action 65538. requestLogout is the variant that revokes the token
     * remotely first.
     */
    @Override
    public void logout() {
        if (!isContextValid())
            return;
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();
        WeiboSession.clear(getContext());
        notifyResult(65538, new SnsResult(0, getContext().getString(ShareResourceIds.ShareStringIds.logout_success)));
    }

    /**
     * Reflects only what WeiboSession has stored; no server check is made here.
     */
    @Override
    public boolean isAuthorized() {
        return WeiboSession.isLogin(getContext());
    }

    /**
     * Returns the type list defined on PlatformWeiboSSOShare, so both platforms advertise the same
     * types.
     */
    @Override
    public int[] getSupportedTypes() {
        return PlatformWeiboSSOShare.supportedTypes;
    }

    /**
     * Each shown request class extends PlatformRequest directly, so no branch shadows another. A
     * request of any other type is dropped without a result.
     */
    @Override
    protected void handleRequest(@NonNull PlatformRequest request) {
        if(request instanceof ShareWithImagesRequest) {
            shareStatus((ShareWithImagesRequest)request);
        } else if(request instanceof FollowCheckRequest) {
            checkFollow((FollowCheckRequest) request);
        } else if(request instanceof ShareRequest) {
            postComment((ShareRequest)request);
        } else if(request instanceof FriendListRequest) {
            fetchFriends((FriendListRequest)request);
        } else if(request instanceof UserInfoRequest) {
            fetchUserInfo((UserInfoRequest) request);
        } else if(request instanceof LogoutRequest) {
            requestLogout((LogoutRequest)request);
        }
    }

    /**
     * With skipCheck false, a cached user from WeiboSession is reported first with code 0, and the
     * server is asked only if the checks below allow it. For example, a cached user, useCache true
     * and no update due gives the listener just the cached user. With skipCheck true, the cache
     * and interval are bypassed and the server is always asked.
     */
    private void fetchUserInfo(final UserInfoRequest request) {
        if (!request.skipCheck) {
            WeiboUser lastUserInfo = WeiboSession.readUserInfo(getContext());
            if (lastUserInfo != null) {
                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), 0), request.listener, lastUserInfo);
                // useCache false ends the call right after the cached result. With no cached user
                // this flag has no effect and the interval check still runs.
                if (!request.useCache) {
                    SNSLog.info("You choose no check data lately");
                    return;
                }
            }

            // The refresh interval comes from PlatformSinaWeiboConfig; when needUpdateUserInfo
            // returns false, the call ends without contacting the server.
            if (!WeiboSession.needUpdateUserInfo(getContext(), ((PlatformSinaWeiboConfig)getPlatformConfig()).getUserInterval())) {
                SNSLog.info("No need to update UserInfo");
                return;
            }
        }
        // The -1001 result is sent before the request is issued, ahead of any server reply.
        notifyActionResult(request.getAction(), new SnsResult(-1001, ""), request.listener);
        // forceRefresh is passed straight to the executor. Token and uid are read from
        // WeiboSession, so a prior login is a precondition.
        WeiboRequestExecutor.fetchUserInfo(WeiboSession.getAccessToken(getContext()), WeiboSession.getUid(getContext()), request.forceRefresh, new WeiboRequestCallback() {
            @Override
            public boolean onComplete(String url, long taskId, String result) {
                if (!isContextValid())
                    return false;
                if(!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("screen_name")) {
                            WeiboUser user;
                            // Success needs all three: a screen_name key, a non-null parse and a
                            // successful save to WeiboSession. If any of them fails, control falls
                            // through to the -1006 result below.
                            if((user = WeiboSession.parseUserInfo(result)) != null) {
                                if(WeiboSession.saveUserInfo(getContext(), result)) {
                                    notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), 0), request.listener, user);
                                    return true;
                                }
                            }
                        } else {
                            // optInt yields 0 when error_code is absent, and mapErrorCode turns 0
                            // into the unknown-error text with "(0)" appended. Control then
                            // continues to the -1006 result below as well.
                            int errorCode = obj.optInt("error_code");
                            notifyActionResult(request.getAction(), mapErrorCode(errorCode), request.listener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on empty or unparsable replies and on every non-success path above; the
                // callback returns false in all of them.
                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1006), request.listener);
                return false;
            }

            @Override
            public void onError(String url, long taskId, int state, Exception e) {
                if (!isContextValid())
                    return;
                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1005), request.listener);
            }
        });
    }

    /**
     * Requires text plus either a single imageFilePath or a non-empty imagePaths list. For
     * example, text "hi" with an empty imageFilePath and an empty imagePaths list fails with -1004
     * before anything is sent.
     */
    private void shareStatus(final ShareWithImagesRequest request) {
        if ((TextUtils.isEmpty(request.imageFilePath) && (request.imagePaths == null || request.imagePaths.size() <= 0))
                || TextUtils.isEmpty(request.text)) {
            notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1004), request.listener);
            return;
        }

        notifyActionResult(request.getAction(), new SnsResult(-1001, ""), request.listener);

        // A non-empty imageFilePath wins even when imagePaths is also set, and the list is then
        // ignored. A missing file yields -1004 after -1001 has already been reported.
        if (!TextUtils.isEmpty(request.imageFilePath)) {
            File file = new File(request.imageFilePath);

            if(!file.exists()) {
                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1004), request.listener);
                return;
            }

            postStatusWithImage(request);
        } else {
            postStatusWithImages(request);
        }
    }

    /**
     * Single-picture share through WeiboRequestExecutor.uploadStatus, which receives the whole
     * request. A reply counts as success only when it carries an "id".
     */
    private void postStatusWithImage(final ShareWithImagesRequest request) {
        WeiboRequestExecutor.uploadStatus(WeiboSession.getAccessToken(getContext()), request, new WeiboRequestCallback() {

            @Override
            public boolean onComplete(String url, long taskId, String result) {
                if (!isContextValid())
                    return false;
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("id")) {
                            notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), 0), request.listener);
                            return true;
                        } else {
                            // getInt throws JSONException when error_code is missing or not
                            // numeric, so such replies end in the catch block and return false.
                            int code = obj.getInt("error_code");
                            notifyActionResult(request.getAction(), mapErrorCode(code), request.listener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public void onError(String url, long taskId, int state, Exception e) {
                if (!isContextValid())
                    return;
                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1005), request.listener);
            }

            @Override
            public void onProgress(String url, long taskId, int progress) {
                if (!isContextValid())
                    return;
                // Only a progress value of 100 or more is forwarded, so listeners see a single
                // progress update at the end.
                if (progress >= 100) {
                    notifyProgress(request.getAction(), progress, request.listener);
                }
            }
        });
    }

    /**
     * Phase one of the multi-picture share: each path in imagePaths becomes a separate upload_pic
     * request, and the pic_id values they return are gathered for postStatusText, which onFinish
     * calls with the joined ids.
     */
    private void postStatusWithImages(final ShareWithImagesRequest request) {
        List<String> picPaths = new ArrayList<>();
        if (request.imagePaths != null && request.imagePaths.size() > 0) {
            picPaths.addAll(request.imagePaths);
        }
        int total = picPaths.size();
        ArrayList<WeiboUploadRequest> requests = new ArrayList<>();
        String token = WeiboSession.getAccessToken(getContext());
        // Paths whose file does not exist are skipped without a notification, so count can be
        // smaller than total; e.g. 3 paths with one missing give 2 upload requests.
        for (int i=0; i<total; i++) {
            File file = new File(picPaths.get(i));
            if(file.exists()) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("access_token", token);
                params.put("pic", file);
                requests.add(new WeiboUploadRequest("https://api.weibo.com/2/statuses/upload_pic.json", params));
            }
        }
        int count = requests.size();
        // One step per picture plus one for the final text post; e.g. count 2 gives totalStep 3.
        final int totalStep = count + 1;
        // Filled by onComplete and read by onFinish. A failed upload adds nothing, so the text is
        // posted with whatever ids did arrive.
        final ArrayList<String> pic_ids = new ArrayList<>();
        WeiboUploadRequest[] uploadRequests = requests.toArray(new WeiboUploadRequest[requests.size()]);
        WeiboRequestCallback callback = new WeiboRequestCallback() {
            // After all pictures are uploaded, post the status text with the collected picture ids
            @Override
            public void onFinish() {
                if (!isContextValid())
                    return;
                String picIds;
                // Null ids are skipped and the trailing comma removed: ids "a" and "b" become
                // "a,b". With no ids, picIds is null and postStatusText leaves out the pic_id
                // parameter.
                if (pic_ids.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (String picId : pic_ids) {
                        if (picId != null) {
                            builder.append(picId);
                            builder.append(",");
                        }
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    picIds = builder.toString();
                } else {
                    picIds = null;
                }
                postStatusText(picIds, token, request);
            }

            @Override
            public boolean onComplete(String url, long taskId, String result) {
                if (!isContextValid())
                    return false;
                // Starts at -1006, so an empty reply or a parse failure is mapped through
                // mapErrorCode(-1006), which falls to the unknown-error text with "(-1006)"
                // appended.
                int retVal = -1006;
                if (result != null) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (obj != null) {
                        if (obj.has("pic_id")) {
                            pic_ids.add(obj.optString("pic_id"));
                            retVal = 0;
                        } else {
                            // A reply without pic_id uses its error_code, or -1006 when that is
                            // missing too.
                            retVal = obj.optInt("error_code", -1006);
                        }
                    }
                }

                // Each failed upload sends its own error result. The callback returns true only
                // when a pic_id was collected.
                boolean success = retVal == 0;
                if (!success) {
                    notifyActionResult(request.getAction(), mapErrorCode(retVal), request.listener);
                }

                return success;
            }

            @Override
            public void onError(String url, long taskId, int state, Exception e) {
                if (!isContextValid())
                    return;
                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1005), request.listener);
            }

            @Override
            public void onProgress(String url, long taskId, int progress) {
                if (!isContextValid())
                    return;
                // Scales each upload's progress into the part of the bar owned by the pictures:
                // with count 3 and totalStep 4, progress 100 reports 75, leaving the last quarter
                // for the text post. The float cast is needed because integer count/totalStep
                // would always be 0.
                int earnedProgress = (int)(progress*((float)count/totalStep));
                notifyProgress(request.getAction(), earnedProgress, request.listener);
            }
        };

        // async chooses between executeAsync and execute on the shared RequestDispatcher, and all
        // picture uploads are handed over together.
        if (request.async) {
            RequestDispatcher.getInstance().executeAsync(callback, uploadRequests);
        } else {
            RequestDispatcher.getInstance().execute(callback, uploadRequests);
        }
    }


    /**
     * Phase two: posts request.text to upload_url_text with the optional comma-joined pic_id list.
     * As with the single-picture path, success means the reply carries an "id".
     */
    private void postStatusText(String pic_id, String token, final ShareWithImagesRequest request) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", token);
        params.put("status", request.text);
        // TextUtils.isEmpty treats null as empty, so the null picIds passed when no upload
        // succeeded leaves the parameter out.
        if (!TextUtils.isEmpty(pic_id)) {
            params.put("pic_id", pic_id);
        }
        // Location is sent only when both coordinates are set; a single coordinate is dropped.
        if(request.latitude != null && request.longitude != null) {
            params.put("lat", request.latitude);
            params.put("long", request.longitude);
        }
        WeiboUploadRequest uploadRequest = new WeiboUploadRequest("https://api.weibo.com/2/statuses/upload_url_text.json", params);
        WeiboRequestCallback callback = new WeiboRequestCallback() {
            @Override
            public boolean onComplete(String url, long taskId, String result) {
                if (!isContextValid())
                    return false;
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("id")) {
                            notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), 0), request.listener);
                            return true;
                        } else {
                            int code = obj.getInt("error_code");
                            notifyActionResult(request.getAction(), mapErrorCode(code), request.listener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public void onError(String url, long taskId, int state, Exception e) {
                if (!isContextValid())
                    return;
                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1005), request.listener);
            }

            @Override
            public void onProgress(String url, long taskId, int progress) {
                if (!isContextValid())
                    return;
                // During a multi-picture share, the scaled upload progress stays below 100, so
                // this single forwarded value of 100 is what completes the bar.
                if (progress >= 100) {
                    notifyProgress(request.getAction(), progress, request.listener);
                }
            }
        };

        if (request.async) {
            RequestDispatcher.getInstance().executeAsync(callback, uploadRequest);
        } else {
            RequestDispatcher.getInstance().execute(callback, uploadRequest);
        }
    }

    /**
     * Requires a non-empty uid. The reply is read as a JSON array whose objects each need a
     * nickname, and the listener receives the list of nicknames.
     */
    private void fetchFriends(final FriendListRequest request) {
        if(request == null || TextUtils.isEmpty(request.uid)) {
            notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1004), request.listener);
            return;
        }

        notifyActionResult(request.getAction(), new SnsResult(-1001, ""), request.listener);

        WeiboRequestExecutor.fetchFriends(WeiboSession.getAccessToken(getContext()), request, new WeiboRequestCallback() {
            @Override
            public boolean onComplete(String url, long taskId, String result) {
                if (!isContextValid())
                    return false;
                // Because the list exists before parsing, the -1006 result below carries any names
                // gathered before a malformed entry; e.g. an array whose second object lacks
                // nickname reports -1006 with one name.
                ArrayList<String> nickNames = new ArrayList<>();
                if (result != null) {
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i=0; i<array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            nickNames.add(obj.getString("nickname"));
                        }

                        notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), 0), request.listener, nickNames);
                        return true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1006), request.listener, nickNames);
                return false;
            }

            @Override
            public void onError(String url, long taskId, int state, Exception e) {
                if (!isContextValid())
                    return;
                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1005), request.listener);
            }
        });
    }

    /**
     * Requires a non-empty uid. The reply's source.followed_by value becomes the Boolean passed to
     * the listener with code 0.
     */
    private void checkFollow(final FollowCheckRequest request) {
        if(request == null || TextUtils.isEmpty(request.uid)) {
            notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1004), request.listener);
            return;
        }

        notifyActionResult(request.getAction(), new SnsResult(-1001, ""), request.listener);

        WeiboRequestExecutor.checkFollow(getContext(), request, new WeiboRequestCallback() {
            @Override
            public boolean onComplete(String url, long taskId, String result) {
                if (!isContextValid())
                    return false;
                if(!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("source")) {
                            // optBoolean gives false when followed_by is absent, so a source
                            // object without it is reported as not followed with code 0.
                            Boolean followed = obj.getJSONObject("source").optBoolean("followed_by");
                            if(followed != null) {
                                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), 0), request.listener, followed);
                                // The callback returns the follow state itself, so it returns true
                                // only when the user is followed, even though both cases are
                                // reported with code 0.
                                return followed;
                            }
                        }

                        // Reached when there is no source object. An error_code reply is mapped
                        // here, and control then continues to the -1006 result with false below.
                        if (obj.has("error_code")) {
                            int code = obj.getInt("error_code");
                            notifyActionResult(request.getAction(), mapErrorCode(code), request.listener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1006), request.listener, false);
                return false;
            }

            @Override
            public void onError(String url, long taskId, int state, Exception e) {
                if (!isContextValid())
                    return;
                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1005), request.listener);
            }
        });
    }

    /**
     * Requires non-empty content. A reply is a success only with an "id"; an error is mapped only
     * when both error_code and error are present, and otherwise -1006 with false is reported.
     */
    private void postComment(final ShareRequest request) {
        if(request == null || TextUtils.isEmpty(request.content)) {
            notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1004), request.listener);
            return;
        }

        notifyActionResult(request.getAction(), new SnsResult(-1001, ""), request.listener);

        WeiboRequestExecutor.postComment(getContext(), request, new WeiboRequestCallback() {
            @Override
            public boolean onComplete(String url, long taskId, String result) {
                SNSLog.debug(" taskCallback: " + result);
                if (!isContextValid())
                    return false;

                if(!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("id")) {
                            notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), 0), request.listener, true);
                            return true;
                        } else if(obj.has("error_code") && obj.has("error")) {
                            notifyActionResult(request.getAction(), mapErrorCode(obj.optInt("error_code")), request.listener, false);
                            return false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1006), request.listener, false);
                return false;

            }

            @Override
            public void onError(String url, long taskId, int state, Exception e) {
                if (!isContextValid())
                    return;
                SNSLog.debug("onError:" + state + " e:" + e);
                notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1005), request.listener);
            }
        });
    }

    /**
     * Server-side logout: revokes the stored token and clears WeiboSession only after the server
     * answers with result "true" in any letter case. Unlike logout, it leaves the cookies alone.
     */
    public void requestLogout(final LogoutRequest request) {
        AccessToken token = WeiboSession.readAccessToken(getContext());
        // Without a stored valid token nothing is sent, and the -1003 login_first result goes out
        // under action 65538 rather than this request's own action code.
        if (token != null && token.isSessionValid()) {
            WeiboRequestExecutor.revokeAuth(token.getToken(), request, new WeiboRequestCallback() {
                @Override
                public boolean onComplete(String url, long taskId, String result) {
                    SNSLog.debug("taskCallback:" + result);
                    if (!isContextValid())
                        return false;

                    if(!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String value = object.optString("result");
                            SNSLog.debug("value " + value);
                            // optString gives an empty string when result is missing, so such
                            // replies take the error branch and are mapped through error_code.
                            if ("true".equalsIgnoreCase(value)) {
                                WeiboSession.clear(getContext());
                                notifyActionResult(request.getAction(), new SnsResult(0, getContext().getString(ShareResourceIds.ShareStringIds.weibosdk_demo_logout_success)), request.listener); // 注销成功
                                return true;
                            } else {
                                int code = object.optInt("error_code");
                                notifyActionResult(request.getAction(), mapErrorCode(code), request.listener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    notifyActionResult(request.getAction(), SnsResult.fromCode(getContext(), -1006), request.listener);
                    return false;
                }

                @Override
                public void onError(String url, long taskId, int state, Exception e) {
                    if (!isContextValid())
                        return;
                    notifyActionResult(request.getAction(), new SnsResult(-1003, getContext().getString(ShareResourceIds.ShareStringIds.weibosdk_demo_logout_failed)), request.listener); // 注销失败
                }
            });
        } else {
            notifyActionResult(65538, new SnsResult(-1003, getContext().getString(ShareResourceIds.ShareStringIds.login_first)), request.listener);
        }
    }

    /**
     * Builds the AuthInfo once from the config's app key, redirect URL and scope; later calls
     * return the stored instance unchanged.
     */
    private AuthInfo buildAuthInfo() {
        if (authInfo == null) {
            PlatformSinaWeiboConfig config = (PlatformSinaWeiboConfig) getPlatformConfig();
            String scope = config.getScope();
            // An empty or null scope from the config falls back to the fixed permission list
            // below.
            if(TextUtils.isEmpty(scope)) {
                scope = "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write";
            }
            authInfo = new AuthInfo(getContext(), config.getAppKey(), config.getRediretUrl(), scope);
        }
        return authInfo;
    }

    /**
     * Request for a text post with pictures. latitude and longitude are sent only as a pair, and
     * imagePaths is read only when imageFilePath is empty.
     */
    public static class ShareWithImagesRequest extends PlatformRequest {
        /**
         * Read only on the multi-picture path, where it decides between executeAsync and execute
         * for both phases.
         */
        public boolean async = false;
        public String latitude;
        public String longitude;
        public ArrayList<String> imagePaths;

        @Override
        protected int getAction() {
            return 0x7d1;
        }
    }

    /**
     * Options for fetchUserInfo: forceRefresh goes to the executor, useCache false stops after a
     * cached user is reported, and skipCheck true ignores both the cache and the refresh interval.
     */
    public static class UserInfoRequest extends PlatformRequest {
        public boolean forceRefresh = false;
        public boolean useCache = true;
        public boolean skipCheck = false; // 跳过check

        @Override
        protected int getAction() {
            return 0x7d4;
        }
    }

    /**
     * Handled by requestLogout, which is public, so it can also be called directly with this
     * request.
     */
    public static class LogoutRequest extends PlatformRequest {
        public boolean async = false;
        @Override
        protected int getAction() {
            return 0x7d2;
        }
    }

    /**
     * uid must be non-empty, or fetchFriends reports -1004; the whole request is passed on to the
     * executor.
     */
    public static class FriendListRequest extends PlatformRequest {
        public String uid;
        public boolean async = false;

        @Override
        protected int getAction() {
            return 0x7d3;
        }
    }

    /**
     * uid must be non-empty, or checkFollow reports -1004; the whole request is passed on to the
     * executor.
     */
    public static class FollowCheckRequest extends PlatformRequest {
        public String uid;
        public boolean async = false;

        @Override
        protected int getAction() {
            return 0x7d5;
        }
    }

    /**
     * content must be non-empty, or postComment reports -1004.
     */
    public static class ShareRequest extends PlatformRequest {
        public String content;
        public boolean async = false;

        @Override
        protected int getAction() {
            return 0x7d6;
        }
    }

    /**
     * Turns a server error_code into an SnsResult that carries the server code and a localized
     * message. Known codes pick their own string, and a few are folded into -1002 through
     * SnsResult.fromCode. Any other code, e.g. 12345, gets the unknown-error text with "(12345)"
     * appended.
     */
    @Override
    protected SnsResult mapErrorCode(int code) {
        int idRes;
        switch (code) {
            case 10001:
                idRes = ShareResourceIds.ShareStringIds.sina_error_1;
                break;
            case 10002:
                idRes = ShareResourceIds.ShareStringIds.sina_error_2;
                break;
            case 10003:
                idRes = ShareResourceIds.ShareStringIds.sina_error_3;
                break;
            case 10004:
                idRes = ShareResourceIds.ShareStringIds.sina_error_4;
                break;
            case 10005:
                idRes = ShareResourceIds.ShareStringIds.sina_error_5;
                break;
            case 10006:
                idRes = ShareResourceIds.ShareStringIds.sina_error_6;
                break;
            case 10007:
                idRes = ShareResourceIds.ShareStringIds.sina_error_7;
                break;
            case 10008:
                idRes = ShareResourceIds.ShareStringIds.sina_error_8;
                break;
            case 10009:
                idRes = ShareResourceIds.ShareStringIds.sina_error_9;
                break;
            case 10010:
                idRes = ShareResourceIds.ShareStringIds.sina_error_10;
                break;
            case 10011:
                idRes = ShareResourceIds.ShareStringIds.sina_error_11;
                break;
            case 10012:
                idRes = ShareResourceIds.ShareStringIds.sina_error_12;
                break;
            case 10013:
                idRes = ShareResourceIds.ShareStringIds.sina_error_13;
                break;
            case 10014:
                idRes = ShareResourceIds.ShareStringIds.sina_error_14;
                break;
            case 10016:
                idRes = ShareResourceIds.ShareStringIds.sina_error_15;
                break;
            case 10017:
                idRes = ShareResourceIds.ShareStringIds.sina_error_16;
                break;
            case 10018:
                idRes = ShareResourceIds.ShareStringIds.sina_error_17;
                break;
            case 10020:
                idRes = ShareResourceIds.ShareStringIds.sina_error_18;
                break;
            case 10021:
                idRes = ShareResourceIds.ShareStringIds.sina_error_19;
                break;
            case 10022:
                idRes = ShareResourceIds.ShareStringIds.sina_error_20;
                break;
            case 10023:
                idRes = ShareResourceIds.ShareStringIds.sina_error_21;
                break;
            case 10024:
                idRes = ShareResourceIds.ShareStringIds.sina_error_22;
                break;
            case 20001:
                idRes = ShareResourceIds.ShareStringIds.sina_error_23;
                break;
            case 20002:
                idRes = ShareResourceIds.ShareStringIds.sina_error_24;
                break;
            case 20003:
                idRes = ShareResourceIds.ShareStringIds.sina_error_25;
                break;
            case 20005:
                idRes = ShareResourceIds.ShareStringIds.sina_error_26;
                break;
            case 20006:
                idRes = ShareResourceIds.ShareStringIds.sina_error_27;
                break;
            case 20007:
                idRes = ShareResourceIds.ShareStringIds.sina_error_28;
                break;
            case 20008:
                idRes = ShareResourceIds.ShareStringIds.sina_error_29;
                break;
            case 20009:
                idRes = ShareResourceIds.ShareStringIds.sina_error_30;
                break;
            case 20012:
                idRes = ShareResourceIds.ShareStringIds.sina_error_31;
                break;
            case 20013:
                idRes = ShareResourceIds.ShareStringIds.sina_error_32;
                break;
            case 20014:
                idRes = ShareResourceIds.ShareStringIds.sina_error_33;
                break;
            case 20015:
                idRes = ShareResourceIds.ShareStringIds.sina_error_34;
                break;
            case 20016:
                idRes = ShareResourceIds.ShareStringIds.sina_error_35;
                break;
            case 20017:
                idRes = ShareResourceIds.ShareStringIds.sina_error_36;
                break;
            case 20018:
                idRes = ShareResourceIds.ShareStringIds.sina_error_37;
                break;
            case 20019:
                idRes = ShareResourceIds.ShareStringIds.sina_error_38;
                break;
            case 20020:
                idRes = ShareResourceIds.ShareStringIds.sina_error_39;
                break;
            case 20021:
                idRes = ShareResourceIds.ShareStringIds.sina_error_40;
                break;
            case 20022:
                idRes = ShareResourceIds.ShareStringIds.sina_error_41;
                break;
            case 20031:
                idRes = ShareResourceIds.ShareStringIds.sina_error_42;
                break;
            case 20032:
                idRes = ShareResourceIds.ShareStringIds.sina_error_43;
                break;
            case 20101:
                idRes = ShareResourceIds.ShareStringIds.sina_error_44;
                break;
            case 20102:
                idRes = ShareResourceIds.ShareStringIds.sina_error_45;
                break;
            case 20103:
                idRes = ShareResourceIds.ShareStringIds.sina_error_46;
                break;
            case 20104:
                idRes = ShareResourceIds.ShareStringIds.sina_error_47;
                break;
            case 20109:
                idRes = ShareResourceIds.ShareStringIds.sina_error_48;
                break;
            case 20111:
                idRes = ShareResourceIds.ShareStringIds.sina_error_49;
                break;
            case 20201:
                idRes = ShareResourceIds.ShareStringIds.sina_error_50;
                break;
            case 20203:
                idRes = ShareResourceIds.ShareStringIds.sina_error_51;
                break;
            case 20204:
                idRes = ShareResourceIds.ShareStringIds.sina_error_52;
                break;
            case 20046:
                idRes = ShareResourceIds.ShareStringIds.sina_error_53;
                break;
            case 21311:
                idRes = ShareResourceIds.ShareStringIds.sina_error_54;
                break;
            case 21313:
                idRes = ShareResourceIds.ShareStringIds.sina_error_55;
                break;
            case 21312:
                idRes = ShareResourceIds.ShareStringIds.sina_error_56;
                break;
            case 21318:
                idRes = ShareResourceIds.ShareStringIds.sina_error_58;
                break;
            case 21319:
                idRes = ShareResourceIds.ShareStringIds.sina_error_59;
                break;
            case 21320:
                idRes = ShareResourceIds.ShareStringIds.sina_error_60;
                break;
            case 21321:
                idRes = ShareResourceIds.ShareStringIds.sina_error_61;
                break;
            case 20506:
                idRes = ShareResourceIds.ShareStringIds.sina_error_62;
                break;

            // These codes return the result SnsResult.fromCode builds for -1002, instead of one
            // carrying the server code.
            case 21314:
            case 21315:
            case 21316:
            case 21317:
            case 21327:
            case 21332:
            case 21501:
                return SnsResult.fromCode(getContext(), -1002);
            default:
                idRes = ShareResourceIds.ShareStringIds.share_error_unknow;
                break;
        }
        String message = getContext().getString(idRes);

        // The code is appended only in the default branch, so known codes show their string alone.
        if(idRes == ShareResourceIds.ShareStringIds.share_error_unknow) {
            message = message + "(" + code + ")";
        }
        return new SnsResult(code, message);
    }
}
