package com.renvozo.wide.wxapi

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import unnamed.BaseWxActivity
import unnamed.Logger6

/**
 * Receives callbacks from the WeChat SDK. Both requests and responses are only logged here.
 */
class WXEntryActivity : BaseWxActivity(){
    override fun wxResponse(resp: BaseResp?) {
        Logger6.debug("WXEntryActivity", "wxResponse() called with: resp = [$resp]")
    }

    override fun wxRequest(req: BaseReq?) {
        Logger6.debug("WXEntryActivity", "wxRequest() called with: req = [$req]")
    }

    companion object
}
