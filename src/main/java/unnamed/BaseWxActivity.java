/*
 * On creation, looks up the WeChat app id from the platform config and lets the WeChat API route
 * the launching intent to onReq or onResp. A response is broadcast first, with its error code plus
 * the auth code for login answers. Only then does the subclass see it, and the screen finishes.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat answers to (the app's wxapi.WXEntryActivity): broadcasts the answer to
 * PlatformWeixin, tells the subclass, and closes.
 */
public abstract class BaseWxActivity extends SnsBaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a ShareSDK.xml entry in PlatformWeixin's package, since loadPlatformConfig returns
        // null when none matches.
        String appId = AppSessionCleaner.loadPlatformConfig(this, PlatformWeixin.class).getAppKey();
        WXAPIFactory.createWXAPI(this, appId, true).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        wxRequest(req);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(PlatformWeixin.ACTION_RESULT);
        intent.putExtra("errCode", resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            // Only login answers carry a code.
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
        }
        sendBroadcast(intent);
        wxResponse(resp);
        finish();
    }

    protected abstract void wxResponse(BaseResp resp);

    protected abstract void wxRequest(BaseReq req);
}
