/*
 * Sends WeChat share and sign-in requests through the WeChat SDK and turns WeChat's broadcast
 * answer into results for the base platform. The constructor creates and registers the SDK handle
 * with the configured app key. It also registers one receiver on the application context, removing
 * the receiver of the previous instance. handleRequest and login build an SDK request;
 * checkInstalled reports a missing WeChat app, and send records the action and reports whether the
 * hand-off worked. The receiver later reads errCode and uses that recorded action to report
 * success, cancel or failure, so each answer is matched to the request sent last.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.PackageChecker;
import unnamed.PlatformBase;
import unnamed.R;
import unnamed.SnsResult;
import unnamed.WeixinSession;

/**
 * WeChat sessions/Moments sharing and WeChat sign-in through WeChat's SDK. The answer comes back
 * to BaseWxActivity, which broadcasts it here (action ACTION_RESULT, extras errCode and code).
 */
public class PlatformWeixin extends PlatformBase {
    public static final String ACTION_RESULT = "com.renvozo.libmtsns.Weixin.MessageFilter";
    /** The receiver of the latest platform object; a new one takes its place. */
    private static BroadcastReceiver registered;
    /**
     * SDK handle built in the constructor; send passes every request through it.
     */
    private final IWXAPI api;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode reads as -1, which is neither 0 nor -2 and so lands in the failure
            // branch.
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                // Only a sign-in (Request's action 65537) carries a code. It is saved before
                // notifyResult, so anything notified can already find it in WeixinSession.
                if (action == 65537)
                    WeixinSession.saveCode(context, intent.getStringExtra("code"));
                notifyResult(action, SnsResult.fromCode(context, 0));
                // loginCallback is non-null only after login(PlatformCallback); login(Request)
                // clears it, so a plain sign-in never reaches a callback.
                if (action == 65537 && loginCallback != null)
                    loginCallback.onSuccess();
            } else if (errCode == -2) {
                notifyCancel(action);
            } else {
                // Any other code fails with -1006 for a sign-in and -1011 for a share; for example
                // errCode -4 with action 3010 gives -1011.
                notifyResult(action, SnsResult.fromCode(context, action == 65537 ? -1006 : -1011));
            }
        }
    };
    /**
     * Written by send just before the SDK call and read by the receiver; a second send before the
     * answer arrives changes which action the answer is reported under.
     */
    private int action;
    /** Told of a successful sign-in that the base platform's login(callback) started. */
    private PlatformCallback loginCallback;

    public PlatformWeixin(Activity activity) {
        super(activity);
        String appId = getPlatformConfig().getAppKey();
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        Context app = activity.getApplicationContext();
        // Keeps a single receiver registered across instances, so an older platform object stops
        // hearing answers once a newer one is built.
        if (registered != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver this context does
            // not hold; that case is ignored and registration goes on.
            try {
                app.unregisterReceiver(registered);
            } catch (IllegalArgumentException e) {
                // registered with an application context that is gone
            }
        }
        registered = receiver;
        // Registered on the application context, not the activity, so answers still arrive while
        // another screen is in front.
        app.registerReceiver(receiver, new IntentFilter(ACTION_RESULT));
    }

    public void login(Request request) {
        // Cleared first so a callback from an earlier login(callback) cannot fire for this
        // sign-in.
        loginCallback = null;
        if (!checkInstalled(request)) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = PlatformWeixinConfig.WEIXIN_SCOPE;
        req.state = "wide";
        send(request, req);
    }

    @Override
    protected void login(PlatformCallback callback) {
        login(new Request());
        // Set after login(Request), which clears it. The broadcast answer is delivered later on
        // the main looper, so the callback is in place by then.
        loginCallback = callback;
    }

    @Override
    protected void handleRequest(@NonNull PlatformRequest request) {
        WXMediaMessage message = new WXMediaMessage();
        boolean timeline;
        // Only these two request types are handled; any other returns without notifying anyone.
        if (request instanceof ShareWebParams) {
            ShareWebParams web = (ShareWebParams) request;
            message.mediaObject = new WXWebpageObject(web.url);
            message.title = web.title;
            message.description = web.description;
            message.setThumbImage(web.thumb);
            timeline = web.isTimeline;
        } else if (request instanceof ShareImageParams) {
            ShareImageParams image = (ShareImageParams) request;
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(image.imagePath);
            message.mediaObject = imageObject;
            message.messageExt = image.appName;
            timeline = image.isTimeline;
        } else {
            return;
        }
        // The install check runs after the type check, so an unknown request type returns before
        // any result is reported.
        if (!checkInstalled(request)) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // isTimeline picks Moments (WXSceneTimeline); false posts to a chat (WXSceneSession).
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        send(request, req);
    }

    private boolean checkInstalled(PlatformRequest request) {
        if (PackageChecker.isPackageInstalled(getActivity(), PlatformWeixinConfig.WEIXIN_PACKAGE)) {
            return true;
        }
        // Reports code -1006 to the request's own listener, with a message built from resources
        // that names WeChat.
        notifyActionResult(actionOf(request), new SnsResult(-1006, getActivity().getString(R.string.share_app_uninstall_community,
                getActivity().getString(R.string.share_app_weixin_community))), request.listener);
        return false;
    }

    private void send(PlatformRequest request, BaseReq req) {
        // Recorded before sendReq so the receiver reports the answer under this request's action.
        action = actionOf(request);
        req.transaction = String.valueOf(System.currentTimeMillis());
        // sendReq returning true is reported as -1001 with an empty message; false is reported as
        // -1011 through SnsResult.fromCode.
        if (api.sendReq(req)) {
            notifyActionResult(action, new SnsResult(-1001, ""), request.listener);
        } else {
            notifyActionResult(action, SnsResult.fromCode(getActivity(), -1011), request.listener);
        }
    }

    /** Sign-in: asks WeChat for an authorization code (kept in WeixinSession). */
    public static class Request extends PlatformRequest {
        @Override
        protected int getAction() {
            // The receiver compares against this value to tell a sign-in answer from a share
            // answer.
            return 65537;
        }
    }

    /** A link card with a thumbnail, to a chat or (isTimeline) to Moments. */
    public static class ShareWebParams extends PlatformRequest {
        public boolean isTimeline;
        public String url;
        public String title;
        public String description;
        public Bitmap thumb;

        @Override
        protected int getAction() {
            return 3010;
        }
    }

    /** A local picture, to a chat or (isTimeline) to Moments. */
    public static class ShareImageParams extends PlatformRequest {
        public boolean isTimeline;
        public String imagePath;
        public String appName;

        @Override
        protected int getAction() {
            return 3011;
        }
    }
}
