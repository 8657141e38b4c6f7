/*
 * Turns the login terms sentence into tappable links and attaches it to a TextView. The
 * constructor stores the activity, view and display mode and builds the text right away, so the
 * view is ready when construction returns. buildRuleText fills the sentence template, then
 * applyClickSpan marks each link word. A tap checks the network and, depending on mode, opens the
 * matching page in a portrait or a landscape web view activity. The link color comes from
 * AgreementConfig when it is set.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.landscape.activity.AccountSdkWebViewLandscapeActivity;
import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.account.util.AccountSdk;

public class AgreementTextHelper {
    private BaseAccountSdkActivity activity;
    private TextView textView;
    /**
     * Mode 0 opens portrait pages and mode 1 opens landscape ones; with any other value, taps do
     * nothing.
     */
    private int mode = 0;

    public AgreementTextHelper(@NonNull BaseAccountSdkActivity activity, @NonNull TextView textView, int mode) {
        this.activity = activity;
        this.textView = textView;
        this.mode = mode;
        setupLinkText();
    }

    private void setupLinkText() {
        SpannableString linkText = buildRuleText();
        textView.setText(linkText);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background that LinkMovementMethod would otherwise
        // draw behind the pressed span.
        textView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
    }

    public SpannableString buildRuleText() {
        // Without a configured extra agreement, the placeholder is filled with an empty string, so
        // only the standard agreement and privacy links appear.
        String ruleText = String.format(activity.getResources().getString(R.string.account_login_rule_tips), "");
        String rule = "";
        if (!TextUtils.isEmpty(AgreementConfig.getAgreementName())) {
            // The extra name is followed by an enumeration comma so it reads as the first item
            // before the standard links. rule stays empty otherwise, which skips its span below.
            ruleText = String.format(activity.getResources().getString(R.string.account_login_rule_tips), AgreementConfig.getAgreementName() + "、");
            rule = AgreementConfig.getAgreementName();
        }
        String agreement = activity.getResources().getString(R.string.account_login_agreement);
        String privacy = activity.getResources().getString(R.string.account_login_privacy);

        SpannableString spannableString = new SpannableString(ruleText);

        if (!TextUtils.isEmpty(rule)) {
            applyClickSpan(spannableString, ruleText, rule, 1);
        }

        // Type codes 1, 2 and 3 select the extra rule, the agreement page and the privacy page in
        // openWebPage and openLandscapeWebPage.
        applyClickSpan(spannableString, ruleText, agreement, 2);

        applyClickSpan(spannableString, ruleText, privacy, 3);

        return spannableString;
    }


    public void applyClickSpan(SpannableString spannableString, String text, String clickText, int type) {
        // The span covers the last occurrence of clickText. If the word appears twice in the
        // sentence, only the later one becomes a link.
        int start = text.lastIndexOf(clickText);
        int end = text.lastIndexOf(clickText) + clickText.length();
        // A configured rule color of 0 counts as unset and falls back to the resource color.
        spannableString.setSpan(new ClickableLinkSpan(
                AgreementConfig.getRuleColor() != 0 ? AgreementConfig.getRuleColor() : activity.getResources().getColor(R.color.account_color_2C2E30),
                new ClickableLinkSpan.OnSpanClickListener<ClickableLinkSpan>() {
                    @Override
                    public void onSpanClick(View view, ClickableLinkSpan span) {
                        // The network check runs at tap time, not when the span is built, so the
                        // toast reflects connectivity at the moment of the click.
                        if (mode == 0) {
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                openWebPage(type);
                            } else {
                                activity.showToastRes(R.string.accountsdk_error_network);
                            }
                        } else if (mode == 1) {
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                openLandscapeWebPage(type);
                            } else {
                                activity.showToastRes(R.string.accountsdk_error_network);
                            }
                        }
                    }
                }
        ), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void openWebPage(int type) {
        // The extra rule page opens only when a URL is configured; otherwise tapping it does
        // nothing.
        if (type == 1) {
            if (!TextUtils.isEmpty(AgreementConfig.getRuleUrl())) {
                AccountSdkWebViewActivity.startRemoteUrl(activity, AgreementConfig.getRuleUrl());
            }
        } else if (type == 2) {
            // The page address carries the current language tag and this app's client id as query
            // parameters.
            String url = "https://account.example/agreement?language=" + AccountLanauageUtil.getLanguageTag() + "&client_id=" + AccountSdk.getClientId();

            AccountSdkWebViewActivity.startRemoteUrl(activity, url);
        } else if (type == 3) {
            String url = "https://account.example/privacy?language=" + AccountLanauageUtil.getLanguageTag() + "&client_id=" + AccountSdk.getClientId();
            AccountSdkWebViewActivity.startRemoteUrl(activity, url);
        }
    }

    public void openLandscapeWebPage(int type) {
        if (type == 1) {
            if (!TextUtils.isEmpty(AgreementConfig.getRuleUrl())) {
                AccountSdkWebViewLandscapeActivity.start(activity, AgreementConfig.getRuleUrl());
            }
        } else if (type == 2) {
            // The landscape variant sends a fixed language tag instead of the current one.
            String url = "https://account.example/agreement?language=zh-Hans&client_id=" + AccountSdk.getClientId();
            AccountSdkWebViewLandscapeActivity.start(activity, url);
        } else if (type == 3) {
            String url = "https://account.example/privacy?language=zh-Hans&client_id=" + AccountSdk.getClientId();
            AccountSdkWebViewLandscapeActivity.start(activity, url);
        }
    }
}
