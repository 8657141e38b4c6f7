/*
 * Receives a broadcast whose "data" extra is a JSON string and dispatches it to the handler for
 * its "scheme" field. It acts only when the current client id is not logged in and a social
 * callback has been set. The JSON parsing and dispatch run inside ExecutorUtil.execute2. Any
 * exception there, including malformed JSON, is printed and dropped.
 */
package com.renvozo.library.account.webauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.webauth.parse.AccountSdkCommandData;

import org.json.JSONObject;

import unnamed.ExecutorUtil;
import unnamed.WebMessageHandler;

public class AccountSdkTokenBroadcastReceiver extends BroadcastReceiver {

    private final String schemeKey = "scheme";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Already logged in for the current client id, so the broadcast is ignored.
        if (AccountSdk.isValid(AccountSdk.getClientId())) {
            return;
        }

        if (AccountSdk.getSocialCallback() == null) {
            return;
        }

        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // A missing "data" key defaults to "", which the empty check below rejects.
        final String payload = bundle.getString("data", "");
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        AccountSdkLog.debug("BroadcastReceiver data:" + payload);
        ExecutorUtil.execute2(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(payload);
                    // optString returns "" when "scheme" is absent, so a payload without a scheme
                    // stops here.
                    String scheme = jsonObject.optString(schemeKey);
                    if (TextUtils.isEmpty(scheme)) {
                        return;
                    }
                    // setScheme matches the name ignoring case and returns null when nothing
                    // matches.
                    AccountSdkCommandData sc = AccountSdkCommandData.setScheme(scheme);
                    if (sc == null) {
                        return;
                    }
                    WebMessageHandler sp = sc.getSchemeProcessor();
                    if (sp == null) {
                        return;
                    }
                    // The handler receives the whole parsed JSON object, scheme field included.
                    sp.handle(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
