/*
 * Opens a user's video pager at index 1 with two seeded entities and shares the second video to
 * each of five targets in turn, checking what each SDK receives. Packages for the three platforms
 * are installed so their share entries work. A Robolectric shadow replaces the WeChat API factory
 * so that sent requests are kept and answers are read without a signature check. After each share
 * the test feeds back a success answer the way that platform delivers one. It then looks in the
 * @Wide log for the success line.
 */
package com.renvozo.wide.community.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.renvozo.wide.community.ui.feed.widget.ShareItemEnum;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity;
import com.renvozo.wide.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import unnamed.AppConfigure;
import unnamed.R;
import unnamed.ShareItemEntity;

/** A user's works open at the chosen video, and its share button shares it to each platform. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UserVideoActivityTest.ShadowWXApi.class)
public class UserVideoActivityTest {

    /** WeChat's SDK, save that it keeps a sent request and reads WeChat's answer without WeChat's signature. */
    @Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
    public static class ShadowWXApi {
        /**
         * The last request passed to sendReq, overwritten on every send; static because the
         * shadowed factory method is static.
         */
        static BaseReq sent;

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
            // The real API receives every call except the two intercepted below.
            IWXAPI real = WXAPIFactory.createWXAPI(context, appId, checkSignature, 2);
            // A dynamic proxy over the IWXAPI interface picks calls out by method name.
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
                if (method.getName().equals("sendReq")) {
                    sent = (BaseReq) args[0];
                    return true;
                } else if (method.getName().equals("handleIntent")) {
                    ((IWXAPIEventHandler) args[1]).onResp(new SendMessageToWX.Resp(((Intent) args[0]).getExtras()));
                    return true;
                }
                return method.invoke(real, args);
            });
        }
    }

    private static RecommendEntity video(String id, String cover) {
        // Gson accepts the unquoted keys and single quotes here; the title comes out as Video plus
        // the id, which the share asserts compare against, and the first video has an empty cover.
        return new Gson().fromJson("{id:'" + id + "',title:'Video " + id + "',cover_url:'" + cover + "',video_url:'http://v/" + id
                + ".mp4',created_at:'',user:{uid:9,nickname:'n'},voiceover:{id:1,name:'aside'}}", RecommendEntity.class);
    }

    @Test
    public void opensAtTheChosenVideoAndSharesItToEachPlatform() throws Exception {
        Mp4Info.install();
        // Installs a package under each platform's name, with a version code and signature set, so
        // package lookups for those apps find them.
        for (String name : new String[] {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.versionCode = 1;
            app.signatures = new Signature[] {new Signature(new byte[] {1})};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // only declared screens start
        // A real 8x8 JPEG serves as the second video's cover; later asserts compare file lengths
        // to show that the shared image has this file's content.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<RecommendEntity> works = new ArrayList<>();
        works.add(video("1", ""));
        works.add(video("2", cover.getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserVideoActivity.class)
                .putParcelableArrayListExtra("intent_user_video_list", works)
                .putExtra("intent_user_info_list", "9").putExtra("intent_user_video_index", 1);
        UserVideoActivity activity = Robolectric.buildActivity(UserVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", activity.getCurrentEntity().getId());
        RecyclerView pager = activity.findViewById(R.id.rv_feed_community);
        // The expected share link is the configured video share prefix followed by the id.
        String link = AppConfigure.Companion.getVideoShareUrl() + "2";
        for (ShareItemEnum target : new ShareItemEnum[] {ShareItemEnum.Wechat, ShareItemEnum.Moments, ShareItemEnum.Weibo, ShareItemEnum.QQ, ShareItemEnum.QZONE}) {
            // Cleared each round so shareLog sees only lines from this target's share.
            ShadowLog.clear();
            pager.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_share_feed_community).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            RecyclerView platforms = dialog.findViewById(R.id.rv_share_item_list_common);
            BaseQuickAdapter adapter = (BaseQuickAdapter) platforms.getAdapter();
            // The sheet offers 8 entries; the loop clicks the one whose type matches the target.
            assertEquals(8, adapter.getItemCount());
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (((ShareItemEntity) adapter.getData().get(i)).getShareType() == target) {
                    adapter.getOnItemClickListener().onItemClick(adapter, null, i);
                }
            }
            // Up to 200 rounds of 25 ms, about 5 seconds, pumping the looper each time.
            for (int i = 0; i < 200 && shareLog("WeakPlatformListener") == null; i++) { // the platform's first status
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (target == ShareItemEnum.Weibo) {
                WeiboMultiMessage message = new WeiboMultiMessage();
                // The Weibo share starts an activity with the message in its extras;
                // readFromBundle rebuilds it so the text and image path can be checked.
                message.readFromBundle(shadowOf(activity).getNextStartedActivity().getExtras());
                assertEquals("Video 2 " + link, message.textObject.text);
                assertEquals(cover.length(), new File(message.imageObject.imagePath).length());
                // Weibo's answer, as WeiboBaseActivity broadcasts it
                activity.sendBroadcast(new Intent("com.renvozo.libmtsns.Weibo.MessageFilter").putExtra("errCode", 0).putExtra("package", activity.getPackageName()));
                shadowOf(Looper.getMainLooper()).idle();
            } else if (target == ShareItemEnum.QQ || target == ShareItemEnum.QZONE) {
                // QQ receives a single local image path, while QZone receives a list of image URLs
                // whose first entry is checked.
                assertEquals("Video 2", Tencent.shared.getString("title"));
                assertEquals(link, Tencent.shared.getString("targetUrl"));
                String image = target == ShareItemEnum.QQ ? Tencent.shared.getString("imageLocalUrl") : Tencent.shared.getStringArrayList("imageUrl").get(0);
                assertEquals(cover.length(), new File(image).length());
            } else {
                SendMessageToWX.Req req = (SendMessageToWX.Req) ShadowWXApi.sent;
                // Wechat must use the session scene and Moments the timeline scene.
                assertEquals(target == ShareItemEnum.Wechat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
                assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                assertEquals("Video 2", req.message.title);
                assertTrue(req.message.thumbData.length > 0);
                // WeChat starts the app's entry screen by its name: it must be declared, exported
                assertTrue(activity.getPackageManager().getActivityInfo(
                        new ComponentName(activity, "com.renvozo.wide.wxapi.WXEntryActivity"), 0).exported);
                // the user stays in WeChat a while: the share's callback must outlive a collection
                System.gc();
                // WeChat answers "sent" (errCode 0) to the app's WXEntryActivity
                Bundle answer = new Bundle();
                new SendMessageToWX.Resp().toBundle(answer);
                // Starting the entry screen with these extras sends handleIntent through the proxy
                // above, which delivers the answer to the waiting callback.
                Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The target's name is the assertion message, so a missing success line names the
            // platform.
            assertNotNull(target.name(), shareLog("onShareSucesss() called"));
        }
    }

    private static String shareLog(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("@Wide")) {
            if (item.msg.contains(text)) {
                return item.msg;
            }
        }
        return null;
    }
}
