/*
 * Tests of the share setup. One test loads the share SDK's XML into three platform configs and
 * reads keys from them, both from the parsed list and by platform class. The other asks for a
 * share to an app that is not installed and expects exactly one failure callback. `Recorder` turns
 * each callback into a string, so a whole sequence of outcomes can be compared at once.
 */
package com.renvozo.wide.share;

import static org.junit.Assert.assertEquals;

import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeiboConfig;
import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.Weixin.PlatformWeixinConfig;
import com.renvozo.libmtsns.framwork.i.PlatformConfig;
import com.renvozo.libmtsns.framwork.util.SnsXmlParser;
import com.renvozo.wide.community.component.share.SharePlatform;
import com.renvozo.wide.framework.model.bean.ShareBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSessionCleaner;
import unnamed.BaseActivity;
import unnamed.ShareCallback;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Results are kept in arrival order, so an extra success or cancel would break the list
     * comparison.
     */
    static class Recorder implements ShareCallback {
        final List<String> results = new ArrayList<>();

        @Override public void onShareSuccess() { results.add("success"); }

        @Override public void onShareFailed2(String message) { results.add("failed: " + message); }

        @Override public void onShareCancel() { results.add("cancel"); }
    }

    private static ShareBean bean(SharePlatform platform) {
        // Only the platform code varies. The other fields are fixed sample values.
        return new ShareBean(platform.getPlatformCode(), "title", "content", "https://example.test/v/1", null, null, "/tmp/cover.jpg", null);
    }

    @Test
    public void shareSdkXmlGivesEachPlatformItsConfig() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The parsed list is read by position, and the third entry is cast to the weibo config, so
        // the test depends on the parse order.
        List<PlatformConfig> configs = SnsXmlParser.loadConfigs(activity);
        assertEquals(3, configs.size());
        // Looks up one platform's config by its platform class rather than by position.
        PlatformWeixinConfig weixin = (PlatformWeixinConfig) AppSessionCleaner.loadPlatformConfig(activity, PlatformWeixin.class);
        assertEquals("wx0000000000000000", weixin.getAppKey());
        assertEquals(30, weixin.getUserInterval());
        assertEquals(32, weixin.getThumbnailSize());
        assertEquals("placeholder-secret", weixin.getAppSecret());
        PlatformSinaWeiboConfig weibo = (PlatformSinaWeiboConfig) configs.get(2);
        assertEquals("https://api.weibo.com/oauth2/default.html", weibo.getRediretUrl());
        assertEquals("100000000", AppSessionCleaner.loadPlatformConfig(activity, PlatformTencent.class).getAppKey());
    }

    @Test
    public void shareToUninstalledPlatformReportsNotInstalled() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Recorder recorder = new Recorder();
        unnamed.ImageCompressor.ShareDispatcher.shareQqNews(activity, bean(SharePlatform.QQ), recorder);
        // `List.of` demands exactly one result: the not-installed failure, with no success or
        // cancel.
        assertEquals(List.of("failed: QQ is not installed"), recorder.results);
    }
}
