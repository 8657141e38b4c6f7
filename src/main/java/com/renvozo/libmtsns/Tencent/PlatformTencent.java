/*
 * Drives QQ and QZone sharing and QQ sign-in through one Tencent SDK instance made from the
 * config's app key. handleRequest checks for the QQ app, copies the fields of whichever share type
 * matches into a Bundle of SDK keys, reports -1001 with an empty message and then calls shareToQQ.
 * A Listener turns the SDK's complete, error and cancel callbacks into results for one action
 * code. Login's override of it first stores the token, openid and expiry in QqSession, where
 * isAuthorized reads them.
 */
package com.renvozo.libmtsns.Tencent;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.PackageChecker;
import unnamed.PlatformBase;
import unnamed.QqSession;
import unnamed.R;
import unnamed.SnsResult;

/**
 * QQ and QZone sharing and QQ sign-in through QQ's SDK. Without the QQ app a share reports -1006
 * with the "not installed" text.
 */
public class PlatformTencent extends PlatformBase {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final Tencent tencent;

    public PlatformTencent(Activity activity) {
        super(activity);
        // Uses AppKey as the QQ app id, so getPlatformConfig must already return this platform's
        // config when the base constructor returns.
        tencent = Tencent.createInstance(getPlatformConfig().getAppKey(), activity);
    }

    @Override
    protected void login(final PlatformCallback callback) {
        // Asks for the "all" scope and reports under action 65537; the session is stored before
        // the listener's own success report.
        tencent.login(getActivity(), "all", new Listener(65537) {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                // optString returns an empty string for a key the reply lacks, so save never
                // receives null here.
                QqSession.save(getActivity(), json.optString("access_token"), json.optString("openid"), json.optString("expires_in"));
                super.onComplete(response);
                if (callback != null)
                    callback.onSuccess();
            }
        });
    }

    @Override
    public boolean isAuthorized() {
        // Reads only the token that login's onComplete stores.
        return QqSession.getAccessToken(getActivity()) != null;
    }

    @Override
    protected void handleRequest(@NonNull PlatformRequest request) {
        if (!PackageChecker.isPackageInstalled(getActivity(), QQ_PACKAGE)) {
            notifyActionResult(actionOf(request), new SnsResult(-1006, getActivity().getString(R.string.share_app_uninstall_community,
                    getActivity().getString(R.string.share_app_qq_community))), request.listener);
            return;
        }
        // Branches are tried in order and the first matching type wins; the image branch fixes
        // req_type at 5 whatever its target.
        Bundle params = new Bundle();
        if (request instanceof ShareNewsParams) {
            ShareNewsParams news = (ShareNewsParams) request;
            params.putInt("req_type", news.type);
            params.putString("title", news.title);
            params.putString("summary", news.summary);
            params.putString("targetUrl", news.targetUrl);
            params.putString("imageLocalUrl", news.imagePath);
            params.putString("appName", news.appName);
        } else if (request instanceof ShareToQzoneParams) {
            ShareToQzoneParams qzone = (ShareToQzoneParams) request;
            params.putString("title", qzone.title);
            params.putString("summary", qzone.summary);
            params.putString("targetUrl", qzone.targetUrl);
            params.putStringArrayList("imageUrl", qzone.imagePaths);
            // Sends 1 when QZone should open automatically and 0 otherwise, matching how the image
            // branch sets cflag.
            params.putInt("cflag", qzone.autoOpenQzone ? 1 : 0);
        } else if (request instanceof ShareImageParams) {
            ShareImageParams image = (ShareImageParams) request;
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", image.imagePath);
            params.putString("appName", image.appName);
            // Target 2 (QZone) opens QZone from QQ's share screen.
            params.putInt("cflag", image.target == 2 ? 1 : 0);
        } else {
            // Any other request type ends here with no result.
            return;
        }
        // Reported before the SDK call; the Listener reports the outcome later under the same
        // action code.
        notifyActionResult(actionOf(request), new SnsResult(-1001, ""), request.listener);
        tencent.shareToQQ(getActivity(), params, new Listener(actionOf(request)));
    }

    /** Reports the SDK's answer for one action. */
    private class Listener implements IUiListener {
        private final int action;

        Listener(int action) {
            this.action = action;
        }

        @Override
        public void onComplete(Object response) {
            notifyResult(action, SnsResult.fromCode(getActivity(), 0));
        }

        @Override
        public void onError(UiError error) {
            // Every SDK error becomes -1006 with the SDK's own message.
            notifyResult(action, new SnsResult(-1006, error.errorMessage));
        }

        @Override
        public void onCancel() {
            notifyCancel(action);
        }
    }

    /** A link card to QQ: type 1 is the plain news card. */
    public static class ShareNewsParams extends PlatformRequest {
        public int type;
        public String title;
        public String summary;
        public String targetUrl;
        public String appName;
        public String imagePath;

        @Override
        protected int getAction() {
            return 6010;
        }
    }

    /** A link with pictures to QZone. */
    public static class ShareToQzoneParams extends PlatformRequest {
        public String title;
        public String summary;
        public String targetUrl;
        public ArrayList<String> imagePaths;
        public boolean autoOpenQzone;

        @Override
        protected int getAction() {
            return 6011;
        }
    }

    /** A local picture; target 1 is QQ, 2 is QZone. */
    public static class ShareImageParams extends PlatformRequest {
        /**
         * Only 2 sets cflag to 1; any other value, including 1, sends 0.
         */
        public int target;
        public String appName;
        public String imagePath;

        @Override
        protected int getAction() {
            return 6012;
        }
    }
}
