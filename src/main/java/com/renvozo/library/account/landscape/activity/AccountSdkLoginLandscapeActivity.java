/*
 * Landscape login screen that offers phone-number login by SMS code and login through third-party
 * platforms. One layout holds two steps: the phone step, where phoneLayout and otherLayout are
 * visible, and the verify step, where verifyLayout is visible; showVerifyStep and the back
 * handling switch between them. The same send button either requests a code or submits one,
 * depending on which step is showing. Requests go through HttpClient with signed parameters, and
 * their callbacks switch to the UI thread to dismiss the loading dialog and update views. A
 * CountDownTimer limits how often a code can be resent, and the isCounting flag set by its ticks
 * decides whether leaving the verify step first asks for confirmation in an exit dialog.
 */
package com.renvozo.library.account.landscape.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.bean.AccountSdkLoginResponseBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.bean.AccountSdkSmsVerifyBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountLoginSuccessUtil;
import com.renvozo.wide.R;
import unnamed.AccountStatistics;
import unnamed.AgreementConfig;
import unnamed.AgreementTextHelper;
import unnamed.DeviceInfoUtil;
import unnamed.StringCallback;
import unnamed.HttpClient;
import unnamed.ApiRequest;
import unnamed.JsonUtil;
import unnamed.LoadingDialog;
import unnamed.LoginDialog;
import unnamed.NetworkUtils;
import unnamed.ApiConstants;

/**
 * Implements the click listener itself, so every tappable view is routed into onClick, which picks
 * the action by view id.
 */
public class AccountSdkLoginLandscapeActivity extends BaseAccountSdkActivity implements View.OnClickListener {
    private LoadingDialog loadingDialog;
    private CheckBox agreementCheckBox;
    public TextView titleView;
    public TextView ruleView;
    public TextView verifyButton;
    public TextView msgView;
    public TextView verifyMsgView;
    public ImageView backButton;
    public TextView sendButton;
    public ImageView clearVerifyButton;
    public ImageView sinaIcon;
    public ImageView wechatIcon;
    public ImageView qqIcon;
    public ImageView clearPhoneButton;
    public EditText phoneEdit;
    public EditText verifyEdit;
    public RelativeLayout phoneLayout;
    public RelativeLayout verifyLayout;
    public RelativeLayout otherLayout;
    /**
     * Seconds left on the resend countdown, rewritten on each tick; starts at 60, the same
     * duration showVerifyStep passes to startCountdown.
     */
    public long remainingSeconds = 60;
    private CountDownTimer countDownTimer;
    /**
     * True while the resend countdown runs; set on ticks, cleared in onFinish and cancelCountdown,
     * and read by both back handlers to decide whether to show the exit dialog.
     */
    private boolean isCounting = false;
    /**
     * Built on first use in showExitDialog and reused afterwards.
     */
    private LoginDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_landscape_login_activity);
        // initViews must run after setContentView, since every findViewById resolves against that
        // layout.
        initViews();
    }

    public void initViews() {
        titleView = findViewById(R.id.tv_login_title);
        ruleView = findViewById(R.id.tv_login_rule);
        verifyButton = findViewById(R.id.tv_login_verify);
        msgView = findViewById(R.id.tv_login_msg);
        verifyMsgView = findViewById(R.id.tv_login_verifyMsg);
        backButton = findViewById(R.id.iv_login_back);
        sendButton = findViewById(R.id.tv_login_send);
        clearVerifyButton = findViewById(R.id.iv_verify_clear);
        sinaIcon = findViewById(R.id.iv_login_sina);
        wechatIcon = findViewById(R.id.iv_login_wechat);
        qqIcon = findViewById(R.id.iv_login_qq);
        clearPhoneButton = findViewById(R.id.iv_login_clear);
        phoneEdit = findViewById(R.id.et_login_phone);
        verifyEdit = findViewById(R.id.et_login_verify);
        phoneLayout = findViewById(R.id.rl_login_phone);
        verifyLayout = findViewById(R.id.rl_login_verify);
        otherLayout = findViewById(R.id.rl_login_other);
        agreementCheckBox = findViewById(R.id.cb_login_confirm);
        // Number keyboards with length caps of 11 for the phone and 6 for the code, matching the
        // exact-length checks in onClick.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter phoneFilter = new InputFilter.LengthFilter(11);
        phoneEdit.setFilters(new InputFilter[]{phoneFilter});
        verifyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter verifyFilter = new InputFilter.LengthFilter(6);
        verifyEdit.setFilters(new InputFilter[]{verifyFilter});
        // Passes ruleView and mode 1 to AgreementTextHelper; the helper instance itself is not
        // kept.
        new AgreementTextHelper(this, ruleView, 1);
        qqIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        clearVerifyButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the current error and restores the normal text colour; the clear
                // icon shows only while the field holds text.
                msgView.setVisibility(View.GONE);
                phoneEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));

                if (!TextUtils.isEmpty(s)) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same handling as the phone watcher, applied to the code field and its own clear
                // icon.
                msgView.setVisibility(View.GONE);
                verifyEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));

                if (!TextUtils.isEmpty(s)) {
                    clearVerifyButton.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefills the last used phone number; setText fires the watcher above, so the clear icon
        // appears as well.
        if (!TextUtils.isEmpty(AccountStatistics.getHistoryPhone())) {
            phoneEdit.setText(AccountStatistics.getHistoryPhone());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_login_wechat) {
            loginWithWechat();
        } else if (id == R.id.iv_login_qq) {
            loginWithQq();
        } else if (id == R.id.iv_login_sina) {
            loginWithSina();
        } else if (id == R.id.iv_login_back) {
            // In the verify step the back icon returns to the phone step instead of closing the
            // screen, unless a countdown is running, in which case the exit dialog asks first.
            if (verifyLayout.getVisibility() == View.VISIBLE) {
                if (isCounting) {
                    showExitDialog();
                } else {
                    // Resets to the phone step: stops the timer, hides the verify views and
                    // messages, and restores the phone and platform rows.
                    cancelCountdown();
                    verifyLayout.setVisibility(View.GONE);
                    msgView.setVisibility(View.GONE);
                    otherLayout.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.VISIBLE);
                    verifyMsgView.setVisibility(View.GONE);
                }
            } else {
                finish();
            }
        } else if (id == R.id.tv_login_send) {
            // The send button has two roles: in the phone step it requests an SMS code, otherwise
            // it submits the entered code.
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                String phone = phoneEdit.getText().toString();
                // The phone must be exactly 11 characters starting with "1": "1" plus ten digits
                // passes, "12345" fails with the content message, and an empty field fails with
                // the null message.
                if (!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length() == 11) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        // The agreement box is checked only here, before a code is requested; the
                        // agreement name plus the "、" separator is formatted into the prompt.
                        if (!agreementCheckBox.isChecked()) {
                            showError(String.format(getResources().getString(R.string.account_login_confirm_agreement),
                                    AgreementConfig.getAgreementName() + "、"));
                            return;
                        }
                        showLoading();
                        requestSmsCode(phoneEdit.getText().toString().trim());
                    } else {
                        showError(getString(R.string.accountsdk_error_network));
                    }
                } else {
                    if (TextUtils.isEmpty(phone)) {
                        showError(getString(R.string.accountsdk_login_phone_landscape_null));
                    } else {
                        showError(getString(R.string.accountsdk_login_phone_landscape_content));
                    }
                    return;
                }
            } else {
                String code = verifyEdit.getText().toString();
                // The code must be exactly 6 characters: "12345" gets the content message, and an
                // empty field gets the null message.
                if (!TextUtils.isEmpty(code) && code.length() == 6) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        showLoading();
                        // Sends the phone still held in phoneEdit, which keeps its text while
                        // hidden during the verify step.
                        requestLoginBySms(phoneEdit.getText().toString(), verifyEdit.getText().toString());
                    } else {
                        showError(getString(R.string.accountsdk_error_network));
                    }
                } else {
                    if (TextUtils.isEmpty(code)) {
                        showError(getString(R.string.accountsdk_login_verify_landscape_null));
                    } else {
                        showError(getString(R.string.accountsdk_login_verify_landscape_content));
                    }
                }
            }
        } else if (id == R.id.tv_login_verify) {
            // Resend button; it is re-enabled by the countdown's onFinish and by showLoginError,
            // and it requests a new code for the number in phoneEdit.
            if (NetworkUtils.isNetworkAvailable(this)) {
                showLoading();
                requestSmsCode(phoneEdit.getText().toString());
            } else {
                showError(getString(R.string.accountsdk_error_network));
            }
        } else if (id == R.id.iv_login_clear) {
            phoneEdit.setText("");
        } else if (id == R.id.iv_verify_clear) {
            verifyEdit.setText("");
        }
    }

    /**
     * Shows msg in the shared message view and schedules a hide 2000 ms later on the calling
     * thread's looper.
     */
    public void showError(String msg) {
        msgView.setVisibility(View.VISIBLE);
        msgView.setText(msg);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                msgView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Created once and reused; touching outside does not dismiss it, but it can be cancelled.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).setCanceledOnTouchOutside(false).setCancelable(true).create();
        }
        loadingDialog.show();
    }

    /**
     * Requests an SMS login code. Parameters start from the common defaults, add phone_cc, phone
     * and scene type, and are then signed into the request with an empty Access-Token header.
     */
    private void requestSmsCode(String phone) {
        ApiRequest request = new ApiRequest();
        request.setUrl(AccountSdk.getWebBaseUrl() + ApiConstants.loginVerifyCodePath);
        HashMap<String, String> params = ApiConstants.getDefaultCommonParams();
        params.put("phone_cc", "86");
        params.put("phone", phone);
        params.put("login_scene_type", "pop_ups");
        ApiConstants.addSignedParams(request, false, "", params);
        request.addHeader("Access-Token", "");
        HttpClient.getInstance().enqueue(request, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, Exception e) {
                AccountSdkLog.debug("requestSmsVerify:onException " + e.toString());
                // Network failures show the timeout message through showRequestError, which moves
                // the work onto the UI thread.
                showRequestError(getString(R.string.accountsdk_login_time_out));
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String body) {
                // Only status 200 is parsed: meta code 0 moves to the verify step, and a nonzero
                // code that has a message shows that message. Other statuses, a null bean or meta,
                // a nonzero code without a message, and malformed JSON (caught and printed) lead
                // to no further action here.
                if (statusCode == 200) {
                    AccountSdkLog.debug("requestSmsVerify:" + body);
                    AccountSdkSmsVerifyBean bean;
                    try {
                        bean = JsonUtil.fromJson(body, AccountSdkSmsVerifyBean.class);
                        if (bean != null) {
                            AccountSdkSmsVerifyBean.MetaBean metaBean = bean.getMeta();
                            if (metaBean != null && metaBean.getCode() == 0) {
                                showVerifyStep();
                            } else if (metaBean != null && !TextUtils.isEmpty(metaBean.getMsg())) {
                                showRequestError(metaBean.getMsg());
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Wraps in runOnUiThread because it is called from network callbacks; it needs loadingDialog
     * to have been created by an earlier showLoading.
     */
    public void showRequestError(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                showError(msg);
            }
        });
    }

    /**
     * Switches to the verify step on the UI thread, shows the message with the entered phone
     * formatted into it, and starts the 60-second resend countdown.
     */
    public void showVerifyStep() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                verifyLayout.setVisibility(View.VISIBLE);
                otherLayout.setVisibility(View.GONE);
                verifyMsgView.setText(String.format(getResources().getString(R.string.accountsdk_login_verify_landscape_msg), phoneEdit.getText().toString()));
                verifyMsgView.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                startCountdown(60);
            }
        });
    }

    /**
     * Exchanges the phone and code for a login at the access-token path, using grant type
     * phone_login_by_login_verify_code and the client secret alongside the same signed common
     * parameters as requestSmsCode.
     */
    private void requestLoginBySms(String phone, String verifyCode) {
        ApiRequest request = new ApiRequest();
        request.setUrl(AccountSdk.getWebBaseUrl() + ApiConstants.oauthAccessTokenPath);
        HashMap<String, String> params = ApiConstants.getDefaultCommonParams();
        params.put("client_secret", AccountSdk.getClientSecret());
        params.put("grant_type", "phone_login_by_login_verify_code");
        params.put("phone_cc", "86");
        params.put("phone", phone);
        params.put("verify_code", verifyCode);
        params.put("login_scene_type", "pop_ups");
        ApiConstants.addSignedParams(request, false, "", params);
        request.addHeader("Access-Token", "");
        HttpClient.getInstance().enqueue(request, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, Exception e) {
                AccountSdkLog.debug("requestLoginBySmsVerify:onException " + e.toString());
                showRequestError(getString(R.string.accountsdk_login_time_out));
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String body) {
                if (statusCode == 200) {
                    // The body carries login tokens, so it is not logged
                    AccountSdkLog.debug("requestLoginBySmsVerify: :");
                    AccountSdkLoginResponseBean bean;
                    try {
                        bean = JsonUtil.fromJson(body, AccountSdkLoginResponseBean.class);
                        if (bean != null) {
                            AccountSdkLoginResponseBean.MetaBean metaBean = bean.getMeta();
                            // Meta code 0 means success; code 20162 goes to showLoginError, which
                            // also resets the resend button, and any other code that has a message
                            // goes to showRequestError.
                            if (metaBean != null && metaBean.getCode() == 0) {
                                // Converts only the response part of the bean back to JSON and
                                // passes it with an empty tip text.
                                onLoginSuccess("", JsonUtil.toJson(bean.getResponse()));
                            } else if (metaBean != null && !TextUtils.isEmpty(metaBean.getMsg())) {
                                if (metaBean.getCode() == 20162) {
                                    showLoginError(metaBean.getMsg());
                                } else {
                                    showRequestError(metaBean.getMsg());
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Like showRequestError, but it also stops the countdown and re-enables the resend button with
     * the send-again text, so a new code can be requested at once.
     */
    public void showLoginError(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                cancelCountdown();
                verifyButton.setEnabled(true);
                verifyButton.setText(getText(R.string.accountsdk_login_send_verify_again));
                showError(msg);
            }
        });
    }

    /**
     * Skips the handoff when the response JSON is empty; otherwise passes the activity, tip and
     * response to AccountLoginSuccessUtil with the fixed arguments 1 and 1.
     */
    public void onLoginSuccess(String tipPlainText, String responseResult) {
        AccountSdkLog.debug("loginSuccess:" + tipPlainText);
        if (!TextUtils.isEmpty(responseResult)) {
            AccountLoginSuccessUtil.handleLoginSuccess(this, 1, tipPlainText, responseResult, 1);
        }
    }

    /**
     * duration is in seconds, with a tick every 1000 ms. Each tick shows whole seconds by integer
     * division (59400 ms left shows "59s") and keeps the resend button disabled; onFinish
     * re-enables it. Each call replaces the reference held in countDownTimer.
     */
    public void startCountdown(long duration) {
        countDownTimer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingSeconds = millisUntilFinished / 1000;
                verifyButton.setText(remainingSeconds + "s");
                verifyButton.setEnabled(false);
                // isCounting becomes true on the first tick, not at the moment start is called.
                isCounting = true;
            }

            @Override
            public void onFinish() {
                isCounting = false;
                verifyButton.setEnabled(true);
                verifyButton.setText(getText(R.string.accountsdk_login_send_verify_again));
            }
        }.start();
    }

    /**
     * Hands off to the registered account callback's onPageReady with the chosen platform; with no
     * callback registered nothing happens, and when offline the network error is shown instead.
     */
    public void loginWithPlatform(AccountSdkPlatform platform) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            final MTAccount.WebViewCallback callback = AccountSdk.getAccountCallback();
            if (callback != null) {
                callback.onPageReady(this, null, platform, 0);
            }
        } else {
            showError(getString(R.string.accountsdk_error_network));
        }
    }

    /**
     * Requires the platform's client package to be installed and the agreement box to be checked
     * before handing off.
     */
    public void loginWithQq() {
        if (!DeviceInfoUtil.isPackageInstalled("com.tencent.mobileqq")) {
            showError(getString(R.string.accountsdk_login_qq_uninstalled));
            return;
        }
        if (!agreementCheckBox.isChecked()) {
            showError(String.format(getResources().getString(R.string.account_login_confirm_agreement), AgreementConfig.getAgreementName() + "、"));
            return;
        }
        loginWithPlatform(AccountSdkPlatform.QQ);
    }

    public void loginWithWechat() {
        if (!DeviceInfoUtil.isPackageInstalled("com.tencent.mm")) {
            showError(getString(R.string.accountsdk_login_wechat_uninstalled));
            return;
        }
        if (!agreementCheckBox.isChecked()) {
            showError(String.format(getResources().getString(R.string.account_login_confirm_agreement), AgreementConfig.getAgreementName() + "、"));
            return;
        }
        loginWithPlatform(AccountSdkPlatform.WECHAT);
    }

    /**
     * Only the agreement check applies here; no installed-package check is made.
     */
    public void loginWithSina() {
        if (!agreementCheckBox.isChecked()) {
            showError(String.format(getResources().getString(R.string.account_login_confirm_agreement), AgreementConfig.getAgreementName() + "、"));
            return;
        }
        loginWithPlatform(AccountSdkPlatform.SINA);
    }

    /**
     * After base handling, forwards every result to the account callback, so platform login flows
     * started through it receive their results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final MTAccount.WebViewCallback callback = AccountSdk.getAccountCallback();
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * System back in the verify step shows the exit dialog while counting and otherwise closes the
     * activity, unlike the back icon, which returns to the phone step; outside the verify step the
     * default behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (verifyLayout.getVisibility() == View.VISIBLE) {
            if (isCounting) {
                showExitDialog();
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The cancel button, labelled back, leaves the verify step for the phone step, or finishes the
     * activity if that step is not showing. The confirm button only dismisses the dialog, leaving
     * the countdown running. The listeners read the exitDialog field, which is assigned before any
     * click can arrive.
     */
    public void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new LoginDialog.Builder(this)
                    .setContent(getString(R.string.accountsdk_login_verify_dialog_content))
                    .setCancelText(getString(R.string.accountsdk_back))
                    .setConfirmText(getString(R.string.accountsdk_login_verify_dialog_cancel))
                    .setCanceledOnTouchOutside(false)
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            if (verifyLayout.getVisibility() == View.VISIBLE) {
                                cancelCountdown();
                                verifyLayout.setVisibility(View.GONE);
                                msgView.setVisibility(View.GONE);
                                otherLayout.setVisibility(View.VISIBLE);
                                phoneLayout.setVisibility(View.VISIBLE);
                                verifyMsgView.setVisibility(View.GONE);
                            } else {
                                finish();
                            }
                        }
                    })
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    })
                    .create();
        }
        exitDialog.show();
    }

    /**
     * Does nothing before any countdown has started; isCounting is cleared only when a timer
     * exists.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel(); // 取消计时器
            isCounting = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer before teardown so ticks no longer touch this activity's views, and
        // dismisses the loading dialog so it is not left showing.
        cancelCountdown();
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
