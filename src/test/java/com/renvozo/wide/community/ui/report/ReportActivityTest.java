/*
 * Robolectric tests of the report screen, run against the community stub server. `setUp` signs
 * user 1001 in, opens the screen through its companion starter with type 2 and id "101", and waits
 * until the reason list holds four rows. One test clicks a reason and checks the params the server
 * last received. The other calls the view model with reason 0 and expects a toast and a screen
 * that stays open. `signIn` and `waitFor` are public statics that hold no state of their own.
 */
package com.renvozo.wide.community.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import unnamed.AccountTokenStore;
import com.renvozo.wide.R;
import com.renvozo.wide.community.ui.report.mvvm.ReportViewModel;
import com.renvozo.wide.stubserver.CommunityServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiManager;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /** Signs user uid in with the community stand-in's token for it. */
    public static void signIn(long uid) throws Exception {
        CommunityServer.start();
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        // The bean gets the server's token for this uid. The same token goes both to the token
        // store, under the SDK client id, and to the API manager singleton.
        bean.setAccess_token(CommunityServer.tokenFor(uid));
        bean.setId_ex(String.valueOf(uid));
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        ApiManager.Companion.getInstance().setAccessToken(bean.getAccess_token());
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 30 seconds. The final assert makes a timeout fail the test instead of
        // returning quietly.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Running queued main-looper tasks lets posted results, such as adapter updates, land.
            // The short sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private ReportActivity activity;
    private RecyclerView reasons;

    @Before
    public void setUp() throws Exception {
        signIn(1001);
        // A plain host activity starts the report screen. Its shadow records the intent, and that
        // intent builds `ReportActivity`, so the screen receives exactly the extras that `start`
        // packed.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ReportActivity.Companion.start(from, 2, "101");
        activity = Robolectric.buildActivity(ReportActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        reasons = activity.findViewById(R.id.rv_report_reasons_community);
        waitFor(() -> reasons.getAdapter().getItemCount() == 4);
    }

    @Test
    public void pickedReasonIsSubmitted() throws Exception {
        // A RecyclerView creates no child views until it is measured and laid out, so `getChildAt`
        // needs this layout pass first.
        reasons.measure(1080, 1920);
        reasons.layout(0, 0, 1080, 1920);
        assertEquals("Pornography", ((TextView) reasons.getChildAt(0)).getText().toString());
        // Clicking the second row (index 1) should send reason_code "2". Finishing the activity
        // marks the submit as done.
        reasons.getChildAt(1).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("101", CommunityServer.lastParams().get("extra_id"));
        assertEquals("2", CommunityServer.lastParams().get("reason_code"));
    }

    @Test
    public void submitWithoutReasonIsRefused() throws Exception {
        // Calls the view model directly with reason 0, which the screen refuses as "no reason
        // picked".
        ViewModelProviders.of(activity).get(ReportViewModel.class).onReport(2, "101", 0);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its text is read from `tv_toast_framework` rather than
        // the toast itself.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_framework);
        assertEquals("no reason picked", toast.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
