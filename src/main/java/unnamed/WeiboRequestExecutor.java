/*
 * Builds each Weibo open API request as a URL plus a parameter map and hands it to the
 * RequestDispatcher singleton, either asynchronously or on the calling path, depending on a flag.
 * Four of the six calls go through send, which prefixes the version-2 API base and sets the HTTP
 * method. uploadStatus and revokeAuth build their requests directly and leave the method as
 * WeiboUploadRequest sets it. The callback is passed through unchanged.
 */
package unnamed;

import android.content.Context;

import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;

import java.io.File;
import java.util.HashMap;

/** The Weibo open API calls PlatformSinaWeibo makes, each through RequestDispatcher. */
public class WeiboRequestExecutor {
    private static final String API = "https://api.weibo.com/2/";

    public static void fetchUserInfo(String token, String uid, boolean forceRefresh, WeiboRequestCallback callback) {
        // Always dispatched asynchronously, whatever the caller passes.
        send(true, callback, "GET", "users/show.json", "access_token", token, "uid", uid);
    }

    public static void uploadStatus(String token, PlatformSinaWeibo.ShareWithImagesRequest request, WeiboRequestCallback callback) {
        // The image goes into the map as a File under pic, beside the text, while every other
        // value here is passed as the caller gave it.
        WeiboUploadRequest upload = request(API + "statuses/upload.json", "access_token", token, "status", request.text,
                "pic", new File(request.imageFilePath));
        // Location is added only when both coordinates are present; with one alone, neither is
        // sent.
        if (request.latitude != null && request.longitude != null) {
            upload.params.put("lat", request.latitude);
            upload.params.put("long", request.longitude);
        }
        dispatch(request.async, callback, upload);
    }

    public static void fetchFriends(String token, PlatformSinaWeibo.FriendListRequest request, WeiboRequestCallback callback) {
        send(request.async, callback, "GET", "friendships/friends.json", "access_token", token, "uid", request.uid);
    }

    public static void checkFollow(Context context, PlatformSinaWeibo.FollowCheckRequest request, WeiboRequestCallback callback) {
        // The token and source user id come from the stored WeiboSession, so a saveToken must come
        // first; without one both values are null.
        send(request.async, callback, "GET", "friendships/show.json", "access_token", WeiboSession.getAccessToken(context),
                "source_id", WeiboSession.getUid(context), "target_id", request.uid);
    }

    public static void postComment(Context context, PlatformSinaWeibo.ShareRequest request, WeiboRequestCallback callback) {
        send(request.async, callback, "POST", "statuses/update.json", "access_token", WeiboSession.getAccessToken(context),
                "status", request.content);
    }

    public static void revokeAuth(String token, PlatformSinaWeibo.LogoutRequest request, WeiboRequestCallback callback) {
        dispatch(request.async, callback, request("https://api.weibo.com/oauth2/revokeoauth2", "access_token", token));
    }

    /**
     * params alternate key and value; for example ("access_token", t, "uid", u) yields
     * {access_token=t, uid=u}.
     */
    private static void send(boolean async, WeiboRequestCallback callback, String method, String path, Object... params) {
        WeiboUploadRequest request = request(API + path, params);
        request.method = method;
        dispatch(async, callback, request);
    }

    private static WeiboUploadRequest request(String url, Object... params) {
        HashMap<String, Object> map = new HashMap<>();
        // params must come in pairs with String keys: an odd count indexes past the end, and a
        // non-String key fails the cast. A repeated key keeps its last value.
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        return new WeiboUploadRequest(url, map);
    }

    private static void dispatch(boolean async, WeiboRequestCallback callback, WeiboUploadRequest request) {
        // The async flag alone picks the dispatcher's entry point; both get the same callback and
        // request.
        if (async) {
            RequestDispatcher.getInstance().executeAsync(callback, request);
        } else {
            RequestDispatcher.getInstance().execute(callback, request);
        }
    }
}
