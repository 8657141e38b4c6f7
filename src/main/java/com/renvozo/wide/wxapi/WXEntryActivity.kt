/*
 * Receives requests and responses through the wxRequest and wxResponse hooks of BaseWxActivity and
 * only writes each one to the debug log, taking no other action.
 */
package com.renvozo.wide.wxapi

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import unnamed.BaseWxActivity
import unnamed.LogUtil

class WXEntryActivity : BaseWxActivity(){
    override fun wxResponse(resp: BaseResp?) {
        LogUtil.debug("WXEntryActivity", "wxResponse() called with: resp = [$resp]")
    }

    override fun wxRequest(req: BaseReq?) {
        LogUtil.debug("WXEntryActivity", "wxRequest() called with: req = [$req]")
    }

    companion object
}
