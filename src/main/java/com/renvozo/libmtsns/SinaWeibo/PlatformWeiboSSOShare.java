/*
 * Shares images, music, web pages and video to Sina Weibo. handleRequest dispatches on the
 * request's concrete type and records its type code in shareType. Each share method then validates
 * its fields, checks that the Weibo app is installed (except for video), reports status -1001,
 * builds a WeiboMultiMessage and sends it through a lazily created WeiboShareClient. Final results
 * arrive either through this object's WeiboShareListener callbacks or through a broadcast receiver
 * registered in onAttach, and both report under the stored shareType. release unregisters that
 * receiver.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

import unnamed.ShareResourceIds;
import unnamed.WeiboObjects;
import unnamed.WeiboSession;
import unnamed.PlatformBase;
import unnamed.SnsResult;
import unnamed.SnsUtils;
import unnamed.WeiboSdk;
import unnamed.WeiboAppLocator;
import unnamed.WeiboAppInfo;
import unnamed.SsoHandler;
import unnamed.WeiboShareListener;
import unnamed.WeiboShareClient;

public class PlatformWeiboSSOShare extends PlatformBase implements WeiboShareListener
{
    /**
     * Platform type ids handled here, returned by getSupportedTypes; it holds a single entry.
     */
    public static final int[] supportedTypes;
    /**
     * Type code of the latest dispatched request; success, cancel and failure reports all use it,
     * so a second request made before the first finishes reports under the newer code.
     */
    private int shareType;
    /**
     * Created once on the first onAttach and reused on later ones; release clears it only when
     * unregistering succeeds.
     */
    private ShareResultReceiver receiver;
    private SsoHandler ssoHandler;
    private AuthInfo authInfo;
    /**
     * Built lazily by getWeiboApi and reset to null by onAttach, so the next share builds a client
     * for the newly attached activity.
     */
    private WeiboShareClient weiboApi;

    static {
        supportedTypes = new int[] { 32973 };
    }

    public PlatformWeiboSSOShare(final Activity activity) {
        super(activity);
        // getAuthInfo reads the app key, redirect URL and scope from getPlatformConfig, so that
        // config must be usable as soon as super(activity) returns.
        WeiboSdk.install(this.getActivity(), this.getAuthInfo());
    }

    private void sendMessage(final WeiboMultiMessage weiboMultiMessage) {
        // Every share goes through the client from getWeiboApi, which creates and registers it on
        // first use.
        this.getWeiboApi().share(weiboMultiMessage, false);
    }

    public static boolean isWeiboInstalled(final Context context) {
        // A null or invalid app info counts as not installed, which makes the image, music and
        // web-page paths stop before anything is sent.
        final WeiboAppInfo appInfo = WeiboAppLocator.getInstance(context).getAppInfo();
        return appInfo != null && appInfo.isValid();
    }

    @Override
    public int[] getSupportedTypes() {
        return PlatformWeiboSSOShare.supportedTypes;
    }

    @Override
    protected void handleRequest(@NonNull final PlatformBase.PlatformRequest platformRequest) {
        // Each branch stores the type code before sharing so that later listener and broadcast
        // results are reported under it; requests of any other type are ignored and leave
        // shareType unchanged.
        if (platformRequest instanceof ImageShareParams) {
            final ImageShareParams imageShareParams = (ImageShareParams)platformRequest;
            this.shareType = imageShareParams.typeCode();
            this.shareImage(imageShareParams);
        }
        else if (platformRequest instanceof MusicShareParams) {
            final MusicShareParams musicShareParams = (MusicShareParams)platformRequest;
            this.shareType = musicShareParams.typeCode();
            this.shareMusic(musicShareParams);
        }
        else if (platformRequest instanceof WebPageShareParams) {
            final WebPageShareParams webPageShareParams = (WebPageShareParams)platformRequest;
            this.shareType = webPageShareParams.typeCode();
            this.shareWebPage(webPageShareParams);
        }
        else if (platformRequest instanceof VideoShareParams) {
            final VideoShareParams videoShareParams = (VideoShareParams)platformRequest;
            this.shareType = videoShareParams.typeCode();
            this.shareVideo(videoShareParams);
        }
    }

    private void shareImage(final ImageShareParams imageShareParams) {
        // Fails with -1004 only when text, bitmap and path are all missing; any one is enough, so
        // text "hi" with no image goes ahead as a text-only share.
        if (TextUtils.isEmpty((CharSequence)imageShareParams.text) && !SnsUtils.isBitmapUsable(imageShareParams.image) && TextUtils.isEmpty((CharSequence)imageShareParams.imagePath)) {
            SNSLog.error("params error empty: text and bitmap and image path.");
            this.notifyStatus(imageShareParams.typeCode(), SnsResult.fromCode(this.getActivity(), -1004), imageShareParams.callbackExtra, new Object[0]);
            return;
        }
        // When the app is missing, an empty hint is first filled with the uninstalled-app string;
        // with showToast (true by default) only a toast appears and no status is reported,
        // otherwise the caller gets -1006 carrying the hint.
        if (!isWeiboInstalled((Context)this.getActivity())) {
            if (TextUtils.isEmpty((CharSequence)imageShareParams.hint)) {
                imageShareParams.hint = this.getActivity().getString(ShareResourceIds.ShareStringIds.share_uninstalled_sina);
            }
            if (imageShareParams.showToast) {
                Toast.makeText((Context)this.getActivity(), (CharSequence)imageShareParams.hint, 0).show();
            }
            else {
                this.notifyStatus(imageShareParams.typeCode(), new SnsResult(-1006, imageShareParams.hint), imageShareParams.callbackExtra, new Object[0]);
            }
            return;
        }
        // -1001 is reported before the message is built and sent, so the caller receives it ahead
        // of any final result.
        this.notifyStatus(imageShareParams.typeCode(), new SnsResult(-1001, ""), imageShareParams.callbackExtra, new Object[0]);
        final WeiboMultiMessage message = new WeiboMultiMessage();
        if (!TextUtils.isEmpty((CharSequence)imageShareParams.text)) {
            message.textObject = WeiboObjects.createText(imageShareParams.text);
        }
        // A file path takes precedence over the in-memory bitmap
        if (!TextUtils.isEmpty((CharSequence)imageShareParams.imagePath)) {
            message.imageObject = WeiboObjects.createImageFromPath(imageShareParams.imagePath);
        }
        else if (SnsUtils.isBitmapUsable(imageShareParams.image)) {
            message.imageObject = WeiboObjects.createImage(imageShareParams.image);
        }
        this.sendMessage(message);
    }

    private void shareMusic(final MusicShareParams musicShareParams) {
        // Music needs both a non-empty URL and a usable thumbnail; missing either one reports
        // -1004 and stops.
        if (TextUtils.isEmpty((CharSequence)musicShareParams.url) || !SnsUtils.isBitmapUsable(musicShareParams.thumb)) {
            SNSLog.error("params error" + musicShareParams.url + " thumbImg:" + SnsUtils.isBitmapUsable(musicShareParams.thumb));
            this.notifyStatus(musicShareParams.typeCode(), SnsResult.fromCode(this.getActivity(), -1004), musicShareParams.callbackExtra, new Object[0]);
            return;
        }
        // Same missing-app handling as shareImage: toast or -1006, then return without sending.
        if (!isWeiboInstalled((Context)this.getActivity())) {
            if (TextUtils.isEmpty((CharSequence)musicShareParams.hint)) {
                musicShareParams.hint = this.getActivity().getString(ShareResourceIds.ShareStringIds.share_uninstalled_sina);
            }
            if (musicShareParams.showToast) {
                Toast.makeText((Context)this.getActivity(), (CharSequence)musicShareParams.hint, 0).show();
            }
            else {
                this.notifyStatus(musicShareParams.typeCode(), new SnsResult(-1006, musicShareParams.hint), musicShareParams.callbackExtra, new Object[0]);
            }
            return;
        }
        this.notifyStatus(musicShareParams.typeCode(), new SnsResult(-1001, ""), musicShareParams.callbackExtra, new Object[0]);
        final WeiboMultiMessage message = new WeiboMultiMessage();
        if (!TextUtils.isEmpty((CharSequence)musicShareParams.text)) {
            message.textObject = WeiboObjects.createText(musicShareParams.text);
        }
        // Title, description, URL and thumbnail all go into one media object; any text is sent
        // alongside it as a separate text object.
        message.mediaObject = WeiboObjects.createMedia(musicShareParams.title, musicShareParams.description, musicShareParams.url, musicShareParams.thumb);
        this.sendMessage(message);
    }

    private void shareWebPage(final WebPageShareParams webPageShareParams) {
        // Like music, a web page needs both a URL and a usable thumbnail, or -1004 is reported.
        if (TextUtils.isEmpty((CharSequence)webPageShareParams.url) || !SnsUtils.isBitmapUsable(webPageShareParams.thumb)) {
            SNSLog.error("params error" + webPageShareParams.url + " thumbImg:" + SnsUtils.isBitmapUsable(webPageShareParams.thumb));
            this.notifyStatus(webPageShareParams.typeCode(), SnsResult.fromCode(this.getActivity(), -1004), webPageShareParams.callbackExtra, new Object[0]);
            return;
        }
        if (!isWeiboInstalled((Context)this.getActivity())) {
            if (TextUtils.isEmpty((CharSequence)webPageShareParams.hint)) {
                webPageShareParams.hint = this.getActivity().getString(ShareResourceIds.ShareStringIds.share_uninstalled_sina);
            }
            if (webPageShareParams.showToast) {
                Toast.makeText((Context)this.getActivity(), (CharSequence)webPageShareParams.hint, 0).show();
            }
            else {
                this.notifyStatus(webPageShareParams.typeCode(), new SnsResult(-1006, webPageShareParams.hint), webPageShareParams.callbackExtra, new Object[0]);
            }
            return;
        }
        // -1001 goes out before the message is assembled, matching the image and music paths.
        this.notifyStatus(webPageShareParams.typeCode(), new SnsResult(-1001, ""), webPageShareParams.callbackExtra, new Object[0]);
        final WeiboMultiMessage message = new WeiboMultiMessage();
        if (!TextUtils.isEmpty((CharSequence)webPageShareParams.text)) {
            message.textObject = WeiboObjects.createText(webPageShareParams.text);
        }
        // The title is passed twice, in the first and fifth positions (the card's default text).
        message.mediaObject = WeiboObjects.createMediaWithDuration(webPageShareParams.title, webPageShareParams.url, webPageShareParams.duration, webPageShareParams.thumb, webPageShareParams.title, webPageShareParams.description);
        this.sendMessage(message);
    }

    private void shareVideo(final VideoShareParams videoShareParams) {
        // Unlike the other paths there is no installed-app check and no thumbnail requirement; the
        // share goes ahead if any one of text, image path or video path is set.
        if (TextUtils.isEmpty((CharSequence)videoShareParams.text) && TextUtils.isEmpty((CharSequence)videoShareParams.imageFilePath) && TextUtils.isEmpty((CharSequence)videoShareParams.videoPath)) {
            SNSLog.error("params error text = " + videoShareParams.text + " imagePath = " + videoShareParams.imageFilePath + " videoPath = " + videoShareParams.videoPath);
            this.notifyStatus(videoShareParams.typeCode(), SnsResult.fromCode(this.getActivity(), -1004), videoShareParams.callbackExtra, new Object[0]);
            return;
        }
        // -1001 is reported even when the Weibo app is absent, because this path never checks.
        this.notifyStatus(videoShareParams.typeCode(), new SnsResult(-1001, ""), videoShareParams.callbackExtra, new Object[0]);
        final WeiboMultiMessage message = new WeiboMultiMessage();
        if (!TextUtils.isEmpty((CharSequence)videoShareParams.text)) {
            message.textObject = WeiboObjects.createText(videoShareParams.text);
        }
        // A video path wins over an image path: when both are set the image is dropped, and with
        // neither only the text is sent.
        if (!TextUtils.isEmpty((CharSequence)videoShareParams.videoPath)) {
            message.videoSourceObject = WeiboObjects.createVideoSource(videoShareParams.videoPath);
        }
        else if (!TextUtils.isEmpty((CharSequence)videoShareParams.imageFilePath)) {
            message.imageObject = WeiboObjects.createImageFromPath(videoShareParams.imageFilePath);
        }
        this.sendMessage(message);
    }

    @Override
    public void release() {
        final Context context = this.getActivity();
        // Does nothing when no receiver was registered; if unregistering throws, the stack trace
        // is printed and receiver keeps its value.
        if (context != null && this.receiver != null) {
            try {
                context.unregisterReceiver((BroadcastReceiver)this.receiver);
                this.receiver = null;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(final Activity attached) {
        super.onAttach(attached);
        // This action must match the one WeiboBaseActivity broadcasts, or share results never
        // reach the receiver.
        final IntentFilter intentFilter = new IntentFilter("com.renvozo.libmtsns.Weibo.MessageFilter");
        if (this.receiver == null) {
            this.receiver = new ShareResultReceiver();
        }
        // The same receiver instance is registered with whichever activity is attached now.
        attached.registerReceiver((BroadcastReceiver)this.receiver, intentFilter);
        // Drop the share client so it is recreated for the new activity
        if (this.weiboApi != null) {
            // Cleared under the same lock that getWeiboApi uses when creating the client.
            synchronized (this) {
                this.weiboApi = null;
            }
        }
    }

    @Override
    public boolean isAuthorized() {
        return WeiboSession.isTokenValid(this.getActivity());
    }

    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        // Activity results are forwarded only when an SSO handler is present; otherwise they are
        // ignored.
        if (this.ssoHandler != null) {
            this.ssoHandler.handleActivityResult(n, n2, intent);
        }
    }

    @Override
    public void onShareSuccess() {
        // Code 0 is the same success result the receiver builds for errCode 0.
        this.notifyResult(this.shareType, SnsResult.fromCode(this.getActivity(), 0));
    }

    @Override
    public void onShareCancel() {
        this.notifyCancel(this.shareType);
    }

    @Override
    public void onShareFail() {
        // Builds -1011 with the share_fail string, the same result the receiver produces for
        // errCode 2.
        this.notifyResult(this.shareType, new SnsResult(-1011, this.getActivity().getString(ShareResourceIds.ShareStringIds.share_fail)));
    }

    private WeiboShareClient getWeiboApi() {
        // Double-checked creation under this object's lock; register() is called before the client
        // is stored, so the stored client has always been registered.
        if (this.weiboApi == null) {
            synchronized (this) {
                if (this.weiboApi == null) {
                    final WeiboShareClient weiboApi = new WeiboShareClient(this.getActivity());
                    weiboApi.register();
                    this.weiboApi = weiboApi;
                }
            }
        }
        return this.weiboApi;
    }

    private AuthInfo getAuthInfo() {
        if (this.authInfo == null) {
            // Built once and cached; the cast throws ClassCastException if the platform config is
            // not a PlatformSinaWeiboConfig.
            final PlatformSinaWeiboConfig platformSinaWeiboConfig = (PlatformSinaWeiboConfig)this.getPlatformConfig();
            String scope = platformSinaWeiboConfig.getScope();
            // Fall back to the default permission scope
            if (TextUtils.isEmpty((CharSequence)scope)) {
                scope = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write";
            }
            this.authInfo = new AuthInfo(this.getActivity(), platformSinaWeiboConfig.getAppKey(), platformSinaWeiboConfig.getRediretUrl(), scope);
        }
        return this.authInfo;
    }

    @Override
    protected SnsResult buildResult(final int n) {
        // Returns null for every code, since results in this class are built directly with
        // SnsResult.
        return null;
    }

    @Override
    protected void handleCallback(final PlatformBase.PlatformCallback platformCallback) {
    }

    class ShareResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Broadcasts are ignored while the platform is not active.
            if (!PlatformWeiboSSOShare.this.isActive()) {
                return;
            }
            final String stringExtra = intent.getStringExtra("package");
            final String currentPackage = SnsUtils.getPackageName(context);
            SNSLog.debug("Weibo receiver:" + stringExtra + " curPack:" + currentPackage);
            // Only handle results broadcast by this application
            if (!TextUtils.isEmpty((CharSequence)stringExtra) && stringExtra.equals(currentPackage)) {
                // A missing errCode defaults to -1, which falls to the default branch and reports
                // -1006; 0, 1 and 2 are the success, cancel and fail codes that WeiboBaseActivity
                // sends.
                final int intExtra = intent.getIntExtra("errCode", -1);
                SNSLog.info("Weibo Receiver running errCode:" + intExtra + " errMsg:" + intent.getStringExtra("errMsg"));
                switch (intExtra) {
                    default: {
                        PlatformWeiboSSOShare.this.notifyResult(PlatformWeiboSSOShare.this.shareType, SnsResult.fromCode(context, -1006));
                        break;
                    }
                    case 0: {
                        PlatformWeiboSSOShare.this.notifyResult(PlatformWeiboSSOShare.this.shareType, SnsResult.fromCode(context, 0));
                        break;
                    }
                    case 1: {
                        PlatformWeiboSSOShare.this.notifyCancel(PlatformWeiboSSOShare.this.shareType);
                        break;
                    }
                    case 2: {
                        PlatformWeiboSSOShare.this.notifyResult(PlatformWeiboSSOShare.this.shareType, new SnsResult(-1011, context.getString(ShareResourceIds.ShareStringIds.share_fail)));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Type code 2013; text and imageFilePath come from the inherited request, and this class adds
     * only the video path.
     */
    public static class VideoShareParams extends BaseShareParams
    {
        public String videoPath;

        @Override
        protected int typeCode() {
            return 2013;
        }
    }

    public static class WebPageShareParams extends BaseShareParams
    {
        /**
         * duration and description are passed to createMediaWithDuration together with the title,
         * URL and thumbnail; the type code is 2012.
         */
        public int duration;
        public String title;
        public String url;
        public Bitmap thumb;
        public String description;
        public String extra;

        @Override
        protected int typeCode() {
            return 2012;
        }
    }

    public static class MusicShareParams extends BaseShareParams
    {
        /**
         * Type code 2011; title, description, URL and thumbnail make up the shared media object.
         */
        public String description;
        public String title;
        public String url;
        public Bitmap thumb;

        @Override
        protected int typeCode() {
            return 2011;
        }
    }

    public static class ImageShareParams extends BaseShareParams
    {
        /**
         * Type code 2010; either image or imagePath may be set, and at least one of them or the
         * text must be present.
         */
        public Bitmap image;
        public String imagePath;

        @Override
        protected int typeCode() {
            return 2010;
        }
    }

    /**
     * Base for all four request types: showToast defaults to true, so a missing Weibo app shows a
     * toast instead of reporting -1006, and needsLogin is cleared.
     */
    static class BaseShareParams extends PlatformBase.PlatformRequest
    {
        public boolean showToast;
        public String hint;

        public BaseShareParams() {
            this.showToast = true;
            this.needsLogin = false;
        }

        @Override
        protected int typeCode() {
            return 0;
        }
    }
}
