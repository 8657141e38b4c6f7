/*
 * Turns a share-result intent into a broadcast. onCreate builds and registers a WeiboShareClient
 * and passes the launching intent, and any later intent from onNewIntent, to handleIntent with
 * this activity as listener. Each listener callback broadcasts a code (0 for success, 1 for
 * cancel, 2 for fail) tagged with this app's package name, then finishes. PlatformWeiboSSOShare's
 * receiver listens for that action and package.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.renvozo.libmtsns.framwork.util.SNSLog;

import unnamed.AppSessionCleaner;
import unnamed.SnsBaseActivity;
import unnamed.SnsUtils;
import unnamed.WeiboShareListener;
import unnamed.WeiboShareClient;

public class WeiboBaseActivity extends SnsBaseActivity implements WeiboShareListener
{
    private WeiboShareClient weiboApi;

    public WeiboBaseActivity() {
        this.weiboApi = null;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        SNSLog.info("WeiboBaseActivity onCreate");
        super.onCreate(bundle);
        this.setContentView(new RelativeLayout((Context)this));
        final PlatformSinaWeiboConfig config = (PlatformSinaWeiboConfig)AppSessionCleaner.loadPlatformConfig((Context)this, PlatformSinaWeibo.class);
        this.weiboApi = new WeiboShareClient(this);
        this.weiboApi.register();
        try {
            // Exceptions from handleIntent are printed and swallowed, which leaves the activity
            // open with no broadcast sent.
            this.weiboApi.handleIntent(this.getIntent(), this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses the client built in onCreate and is skipped while that client is
        // still null.
        if (this.weiboApi != null) {
            try {
                this.weiboApi.handleIntent(intent, this);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onShareSuccess() {
        SNSLog.info("WeiboBaseActivity onWbShareSuccess");
        // Broadcasting before finish means the result goes out even though the activity closes
        // right after.
        this.sendResultBroadcast(0);
        this.finish();
    }

    @Override
    public void onShareCancel() {
        SNSLog.info("WeiboBaseActivity onWbShareCancel");
        this.sendResultBroadcast(1);
        this.finish();
    }

    @Override
    public void onShareFail() {
        SNSLog.info("WeiboBaseActivity onWbShareFail");
        this.sendResultBroadcast(2);
        this.finish();
    }

    // Forwards the share result to PlatformWeiboSSOShare's receiver
    private void sendResultBroadcast(final int n) {
        final Intent intent = new Intent("com.renvozo.libmtsns.Weibo.MessageFilter");
        intent.putExtra("errCode", n);
        // The package extra lets the receiver ignore results sent by other apps using the same
        // action.
        intent.putExtra("package", SnsUtils.getPackageName((Context)this));
        this.sendBroadcast(intent);
    }
}
