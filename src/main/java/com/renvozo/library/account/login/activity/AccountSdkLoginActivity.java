/*
 * Presents a bottom-anchored login panel that runs in one of two modes, chosen by AccountUiUtils
 * from the AccountSdkLoginDataBean carried by the launching Intent: a phone mode with SMS
 * verification codes and QQ and WECHAT platform entries, and an email-and-password mode with
 * GOOGLE and FACEBOOK platform entries. onCreate reads that bean, binds the views and reshapes the
 * layout. TextWatchers on the phone, code and password fields then switch rows on and off as the
 * user types, and a six-character code triggers an asynchronous token request. Network replies
 * arrive through StringCallback handlers, which make their UI changes through runOnUiThread
 * helpers. One CountDownTimer, with countdownSeconds and countingDown as shared state, throttles
 * code requests and decides whether a back press asks for confirmation. Successful logins go to
 * AccountLoginSuccessUtil, and third-party logins go to the WebViewCallback registered with
 * AccountSdk.
 */
package com.renvozo.library.account.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.bean.AccountSdkLoginDataBean;
import com.renvozo.library.account.bean.AccountSdkLoginResponseBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.bean.AccountSdkSmsVerifyBean;
import com.renvozo.library.account.login.widget.AccountSdkLoginBackEditText;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.widget.AccountSdkTickView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountLoginSuccessUtil;
import unnamed.AccountStatistics;
import unnamed.AccountUiUtils;
import unnamed.AgreementConfig;
import unnamed.AgreementTextHelper;
import unnamed.ApiConstants;
import unnamed.ApiRequest;
import unnamed.DeviceInfoUtil;
import unnamed.HttpClient;
import unnamed.JsonUtil;
import unnamed.LoginDialog;
import unnamed.NetworkUtils;
import unnamed.PasswordLengthFilter;
import unnamed.R;
import unnamed.StringCallback;

/**
 * 账户中心UI界面
 */
public class AccountSdkLoginActivity extends BaseAccountSdkActivity implements View.OnClickListener {

    /**
     * Row showing the previously used platform. onClick checks its visibility to decide what the
     * qqIcon and wechatIcon slots mean.
     */
    public LinearLayout lastLayout;
    public TextView verifyView;
    /**
     * Drawable is reassigned by state: the GOOGLE icon in email mode, the SMS icon while the
     * last-login row shows, and the QQ icon otherwise. onClick dispatches taps by the same rules.
     */
    public ImageView qqIcon;
    /**
     * Shows the FACEBOOK icon in email mode, the platform not used last time while the last-login
     * row shows, and the WeChat icon otherwise.
     */
    public ImageView wechatIcon;
    public LinearLayout topLayout;
    public TextView titleView;
    public TextView areaCodeView;
    public ImageView closeIcon;
    public ImageView phoneIcon;
    public ImageView clearIcon;
    public ImageView moreIcon;
    public TextView ruleView;
    public ImageView lastIcon;
    public View lineView;
    public View verifyLine;
    public View phoneLine;
    /**
     * Holds the newest timer created by startCountdown; cancelCountdown acts on whatever timer is
     * stored here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Whole seconds left at the last tick. restartCountdown resumes from this value instead of a
     * full minute, and meta code 20162 sets it back to 60.
     */
    public long countdownSeconds = 60L;
    /**
     * Incremented by every onResume. handleBack acts only when the count equals 1 and otherwise
     * decrements it.
     */
    public int resumeCount = 0;
    /**
     * Set on each tick and cleared by onFinish or cancelCountdown. While it is true, a back press
     * opens the confirmation dialog instead of closing the panel.
     */
    private boolean countingDown = false;
    private RelativeLayout ruleLayout;
    private RelativeLayout pwdLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout verifyLayout;
    private RelativeLayout otherLayout;
    private CheckBox confirmCheckBox;
    private AccountSdkTickView emailTickView;
    private AccountSdkLoginBackEditText phoneEdit;
    private AccountSdkLoginBackEditText verifyEdit;
    private AccountSdkLoginBackEditText pwdEdit;
    private AccountSdkLoginBackEditText lastEdit;
    private ProgressBar loadingBar;
    /**
     * Built on first show and then reused, as is verifyDialog.
     */
    private LoginDialog phoneDialog;
    private LoginDialog verifyDialog;
    /**
     * Launch options read from the Intent; they stay null when there is no Intent or no extra. The
     * AccountUiUtils helpers receive the value as it is to pick the mode, title, cursor color and
     * tick color.
     */
    private AccountSdkLoginDataBean loginDataBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_login_activity);
        // Full width, content height and bottom gravity, so the activity shows as a panel over the
        // lower part of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        // Must run before updateLayoutForLoginMode, which reads loginDataBean to choose the mode.
        readIntentData();
        initViews();
        updateLayoutForLoginMode();
        // Watchers are attached after the layout is set up, so the history phone prefilled by
        // updateLayoutForLoginMode does not fire them. The code row for that case is therefore set
        // up by hand.
        addTextWatchers();
        setBackListeners();
        setClickListeners();
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        titleView = findViewById(R.id.tv_login_title);
        areaCodeView = findViewById(R.id.tv_login_areacode);
        ruleView = findViewById(R.id.tv_login_rule);
        otherLayout = findViewById(R.id.rl_login_other);
        verifyLayout = findViewById(R.id.rl_login_verify);
        pwdLayout = findViewById(R.id.rl_login_pwd);
        lastLayout = findViewById(R.id.ll_login_last);
        ruleLayout = findViewById(R.id.ll_login_rule);
        confirmCheckBox = findViewById(R.id.rb_login_confirm);
        phoneLayout = findViewById(R.id.rl_login_phone);
        topLayout = findViewById(R.id.ll_top);
        qqIcon = findViewById(R.id.iv_login_qq);
        wechatIcon = findViewById(R.id.iv_login_wechat);
        moreIcon = findViewById(R.id.iv_login_more);
        closeIcon = findViewById(R.id.iv_login_close);
        phoneIcon = findViewById(R.id.iv_login_phone);
        clearIcon = findViewById(R.id.iv_login_clear);
        lastIcon = findViewById(R.id.iv_login_last);
        emailTickView = findViewById(R.id.iv_login_email);
        verifyView = findViewById(R.id.tv_login_verify);
        phoneEdit = findViewById(R.id.et_login_phone);
        verifyEdit = findViewById(R.id.et_login_verify);
        pwdEdit = findViewById(R.id.et_login_pwd);
        lastEdit = findViewById(R.id.et_login_last);
        loadingBar = findViewById(R.id.pb_login_loading);
        lineView = findViewById(R.id.view_login_line);
        verifyLine = findViewById(R.id.view_login_line_verify);
        phoneLine = findViewById(R.id.view_login_line_phone);
        // Starting state: the third-party row is visible, and the code row, its divider, the
        // password row and the spinner stay hidden until the phone field gets text.
        otherLayout.setVisibility(View.VISIBLE);
        verifyLayout.setVisibility(View.GONE);
        verifyLine.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * 根据传参适配界面
     */
    public void updateLayoutForLoginMode() {
        // A return of 0 means no custom cursor color, so the theme default stays on all three
        // fields.
        if (AccountUiUtils.getCursorColor(this.loginDataBean) != 0) {
            AccountUiUtils.setCursorColor(phoneEdit, AccountUiUtils.getCursorColor(this.loginDataBean));
            AccountUiUtils.setCursorColor(verifyEdit, AccountUiUtils.getCursorColor(this.loginDataBean));
            AccountUiUtils.setCursorColor(pwdEdit, AccountUiUtils.getCursorColor(this.loginDataBean));
        }

        // Falls back to the built-in login title when no custom title is supplied.
        if (TextUtils.isEmpty(AccountUiUtils.getLoginTitle(this.loginDataBean))) {
            titleView.setText(getText(R.string.accountsdk_login));
        } else {
            titleView.setText(loginDataBean.getTitle());
        }

        // Phone mode: numeric phone input capped at 11 characters, codes capped at 6 and the
        // agreement row shown. The else branch below sets up email mode.
        if (AccountUiUtils.isNotDefaultType(this.loginDataBean)) {
            ruleLayout.setVisibility(View.VISIBLE);
            // The helper is not stored in a field; only its constructor runs, with ruleView passed
            // in.
            new AgreementTextHelper(this, ruleView, 0);
            phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            verifyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            lastLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            phoneLine.setVisibility(View.VISIBLE);
            // A recorded history platform takes precedence over a recorded phone, so the
            // last-login row replaces the phone row and its divider.
            if (!TextUtils.isEmpty(AccountStatistics.getHistoryPlatform())) {
                // lastIcon shows the history platform and the wechatIcon slot shows the other one.
                // Any other history value leaves both drawables as the layout defines them, but
                // the last-login row is still shown.
                if (AccountStatistics.getHistoryPlatform().equals("qq")) {
                    lastIcon.setBackgroundResource(R.drawable.accountsdk_login_qq_ic);
                    wechatIcon.setBackgroundResource(R.drawable.accountsdk_login_wechat_ic);
                } else if (AccountStatistics.getHistoryPlatform().equals("weixin")) {
                    lastIcon.setBackgroundResource(R.drawable.accountsdk_login_wechat_ic);
                    wechatIcon.setBackgroundResource(R.drawable.accountsdk_login_qq_ic);
                }
                // In this state the qqIcon slot becomes the SMS entry, and onClick handles a tap
                // on it by reopening the phone form.
                qqIcon.setBackgroundResource(R.drawable.accountsdk_login_message_ic);
                lastLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                phoneLine.setVisibility(View.GONE);
            } else {
                // With only a history phone, the form opens prefilled with the cursor at the end,
                // the code row visible and the request button enabled. The watchers are not
                // attached yet, so these steps are done here directly.
                if (!TextUtils.isEmpty(AccountStatistics.getHistoryPhone())) {
                    phoneEdit.setText(AccountStatistics.getHistoryPhone());
                    phoneEdit.setSelection(AccountStatistics.getHistoryPhone().length());
                    phoneEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));
                    otherLayout.setVisibility(View.GONE);
                    verifyLayout.setVisibility(View.VISIBLE);
                    verifyLine.setVisibility(View.VISIBLE);
                    phoneIcon.setVisibility(View.GONE);
                    clearIcon.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    verifyView.setEnabled(true);
                    verifyView.setText(getText(R.string.accountsdk_login_get_verify));
                    verifyView.setTextColor(getResources().getColor(R.color.account_color_FD4965));
                }
            }
            // The tick submit button belongs to email mode only.
            emailTickView.setVisibility(View.GONE);
        } else {
            // Email mode: no last-login row, agreement row, divider or area code. The phone field
            // accepts email-address input, and the password field gets PasswordLengthFilter with
            // 16.
            lastLayout.setVisibility(View.GONE);
            ruleLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailTickView.setVisibility(View.VISIBLE);
            areaCodeView.setVisibility(View.GONE);
            phoneEdit.setHint(getText(R.string.accountsdk_login_email));
            pwdEdit.setFilters(new InputFilter[]{new PasswordLengthFilter(this, 16)});
            // Icon slots show GOOGLE and FACEBOOK, matching the platforms onClick starts in this
            // mode.
            qqIcon.setBackgroundResource(R.drawable.accountsdk_login_google_ic);
            wechatIcon.setBackgroundResource(R.drawable.accountsdk_login_facebook_ic);
        }
    }

    /**
     * 为输入框添加文本改变的监听
     */
    public void addTextWatchers() {
        // 邮箱密码输入框登录按钮变色逻辑（同时满足邮箱密码规则时登录按钮变红）
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the tick highlight on every password edit; the phone watcher does the
                // same in email mode.
                updateEmailTickColor();
            }
        });
        // 手机号输入逻辑
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit, so this runs when input arrives in an empty
                // field. It wipes any leftover password and code before a new address or number is
                // typed.
                if (TextUtils.isEmpty(s)) {
                    pwdEdit.setText("");
                    verifyEdit.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Phone mode swaps the third-party row for the code row once anything is typed,
                // and swaps back when the field empties. Email mode does the same with the
                // password row.
                if (AccountUiUtils.isNotDefaultType(loginDataBean)) {
                    pwdLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(s)) {
                        otherLayout.setVisibility(View.GONE);
                        verifyLayout.setVisibility(View.VISIBLE);
                        verifyLine.setVisibility(View.VISIBLE);
                        phoneIcon.setVisibility(View.VISIBLE);
                        clearIcon.setVisibility(View.VISIBLE);
                    } else {
                        phoneIcon.setVisibility(View.GONE);
                        clearIcon.setVisibility(View.GONE);
                        otherLayout.setVisibility(View.VISIBLE);
                        verifyLayout.setVisibility(View.GONE);
                        verifyLine.setVisibility(View.GONE);
                        // Emptying the phone field also clears the code, so an old code does not
                        // stay beside the next number typed.
                        verifyEdit.setText("");
                    }
                } else {
                    verifyLayout.setVisibility(View.GONE);
                    verifyLine.setVisibility(View.GONE);
                    phoneIcon.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(s)) {
                        otherLayout.setVisibility(View.GONE);
                        pwdLayout.setVisibility(View.VISIBLE);
                        clearIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearIcon.setVisibility(View.GONE);
                        otherLayout.setVisibility(View.VISIBLE);
                        pwdLayout.setVisibility(View.GONE);
                        pwdEdit.setText("");
                    }
                }

                // Resets the text color on every change, undoing any other color set on the field
                // earlier.
                phoneEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (AccountUiUtils.isNotDefaultType(loginDataBean)) {
                    String content = phoneEdit.getText().toString();
                    // A valid number here is exactly 11 characters starting with 1. For example,
                    // 13800000000 enables the request button, while 1380000 or 23800000000 greys
                    // it out and stops any running countdown.
                    if (!TextUtils.isEmpty(content) && content.startsWith("1") && content.length() == 11) {
                        phoneIcon.setVisibility(View.GONE);
                        verifyView.setEnabled(true);
                        verifyView.setText(getText(R.string.accountsdk_login_get_verify));
                        verifyView.setTextColor(getResources().getColor(R.color.account_color_FD4965));
                    } else {
                        phoneIcon.setImageResource(R.drawable.accountsdk_login_phone_error);
                        // Stopping the timer here means an edited number never keeps the countdown
                        // from the previous one.
                        cancelCountdown();
                        verifyView.setEnabled(false);
                        verifyView.setText(getText(R.string.accountsdk_login_get_verify));
                        verifyView.setTextColor(getResources().getColor(R.color.colorbbbbbb));
                    }
                } else {
                    updateEmailTickColor();
                }
            }
        });
        // 验证码输入逻辑
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any length other than 6 brings back the request button and hides the spinner.
                // For example, deleting a digit after an automatic submit shows the button again.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() != 6) {
                    verifyView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);

                }

                // The text color is reset on every change, whatever the length.
                verifyEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (AccountUiUtils.isNotDefaultType(loginDataBean)) {
                    String content = verifyEdit.getText().toString();
                    // Reaching 6 characters submits automatically in phone mode. The countdown is
                    // cancelled here, and restartCountdown resumes it from countdownSeconds if the
                    // attempt fails.
                    if (!TextUtils.isEmpty(content) && content.length() == 6) {
                        if (NetworkUtils.isNetworkAvailable(AccountSdkLoginActivity.this)) {
                            verifyView.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.VISIBLE);
                            cancelCountdown();
                            requestLoginBySmsVerify(phoneEdit.getText().toString(), verifyEdit.getText().toString());
                        } else {
                            // Without network only a toast appears and the code stays in the
                            // field. The text must change back to 6 characters before another
                            // attempt is made.
                            showToastRes(R.string.accountsdk_error_network);
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置监听返回按钮的方法
     */
    public void setBackListeners() {
        // Every edit field sends its back event to handleBack, so each one follows the same
        // countdown and resume-count rules.
        phoneEdit.setBackListener(new AccountSdkLoginBackEditText.OnBackListener() {
            @Override
            public void onBack() {
                handleBack();
            }
        });
        verifyEdit.setBackListener(new AccountSdkLoginBackEditText.OnBackListener() {
            @Override
            public void onBack() {
                handleBack();
            }
        });
        pwdEdit.setBackListener(new AccountSdkLoginBackEditText.OnBackListener() {
            @Override
            public void onBack() {
                handleBack();
            }
        });
        lastEdit.setBackListener(new AccountSdkLoginBackEditText.OnBackListener() {
            @Override
            public void onBack() {
                handleBack();
            }
        });
    }

    /**
     * 设置点击监听
     */
    public void setClickListeners() {
        // All these clicks go to onClick, which dispatches by view id; areaCodeView and ruleView
        // get no listener here.
        closeIcon.setOnClickListener(this);
        emailTickView.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        verifyView.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        lastLayout.setOnClickListener(this);
    }

    /**
     * 控件点击响应方法
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_login_close) {
            AccountUiUtils.hideKeyboard(this);
            finish();
        } else if (viewId == R.id.iv_login_email) {
            submitEmailLogin();
        } else if (viewId == R.id.iv_login_phone) {
            String content = phoneEdit.getText().toString();
            // The phone icon only reacts for an invalid number, where it opens showPhoneDialog.
            // For a number that passes the 11-character rule the tap does nothing.
            if (TextUtils.isEmpty(content) || !content.startsWith("1") || content.length() != 11) {
                showPhoneDialog();
            }
        } else if (viewId == R.id.et_login_phone) {
            phoneEdit.setCursorVisible(true);
        } else if (viewId == R.id.tv_login_verify) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The agreement box must be ticked before a code is requested. The toast fills the
                // agreement name into the confirmation message format.
                if (!confirmCheckBox.isChecked()) {
                    showToast(String.format(getResources().getString(R.string.account_login_confirm_agreement),
                            AgreementConfig.getAgreementName() + "、"));
                } else {
                    // The request is sent and the countdown starts at once, without waiting for
                    // the reply. A failure or certain error codes later undo this through
                    // resetVerifyButton.
                    requestSmsVerify(phoneEdit.getText().toString());
                    // Locking the phone field keeps the number fixed while a code is pending.
                    // onFinish, resetVerifyButton and showPhoneError unlock it again.
                    phoneEdit.setFocusable(false);
                    phoneEdit.setFocusableInTouchMode(false);
                    startCountdown(60L);
                }
            } else {
                showToastRes(R.string.accountsdk_error_network);
            }
        } else if (viewId == R.id.iv_login_wechat) {
            AccountUiUtils.hideKeyboard(this);
            // With the last-login row showing, this slot holds the platform not used last time: a
            // recorded qq means WeChat, and anything else means QQ.
            if (lastLayout.getVisibility() == View.VISIBLE) {
                if (AccountStatistics.getHistoryPlatform().equals("qq")) {
                    loginByWechat();
                } else {
                    loginByQq();
                }
            } else {
                // Otherwise the slot matches the mode: WeChat in phone mode and FACEBOOK in email
                // mode.
                if (AccountUiUtils.isNotDefaultType(this.loginDataBean)) {
                    // 微信登录
                    loginByWechat();
                } else {
                    // FaceBook第三方登录
                    loginByPlatform(AccountSdkPlatform.FACEBOOK);
                }
            }
        } else if (viewId == R.id.iv_login_qq) {
            // While the "last login" view shows, this icon is the SMS icon, so a tap here leaves
            // that view for the phone form. Otherwise it is a direct QQ or Google login.
            if (lastLayout.getVisibility() == View.VISIBLE) {
                lastLayout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);
                phoneLine.setVisibility(View.VISIBLE);
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                phoneEdit.requestFocus();
                // Both icon slots return to their plain WeChat and QQ drawables.
                wechatIcon.setBackgroundResource(R.drawable.accountsdk_login_wechat_ic);
                qqIcon.setBackgroundResource(R.drawable.accountsdk_login_qq_ic);
                // This is the same prefill as updateLayoutForLoginMode, but the phone watcher is
                // active now. setText therefore also runs its onTextChanged and afterTextChanged
                // logic before the explicit settings below.
                if (!TextUtils.isEmpty(AccountStatistics.getHistoryPhone())) {
                    phoneEdit.setText(AccountStatistics.getHistoryPhone());
                    phoneEdit.setSelection(AccountStatistics.getHistoryPhone().length());
                    phoneEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));
                    phoneIcon.setVisibility(View.GONE);
                    clearIcon.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    verifyView.setEnabled(true);
                    verifyView.setText(getText(R.string.accountsdk_login_get_verify));
                    verifyView.setTextColor(getResources().getColor(R.color.account_color_FD4965));
                    otherLayout.setVisibility(View.GONE);
                    verifyLayout.setVisibility(View.VISIBLE);
                    verifyLine.setVisibility(View.VISIBLE);
                }
            } else {
                // Outside the last-login state, phone mode starts QQ and email mode starts GOOGLE,
                // both with the keyboard hidden first.
                if (AccountUiUtils.isNotDefaultType(this.loginDataBean)) {
                    AccountUiUtils.hideKeyboard(this);
                    loginByQq();
                } else {
                    // 谷歌第三方登录
                    AccountUiUtils.hideKeyboard(this);
                    loginByPlatform(AccountSdkPlatform.GOOGLE);
                }
            }

        } else if (viewId == R.id.iv_login_more) {
            // Closes this panel and hands off to MTAccount.login.
            finish();
            MTAccount.login(this, "");
        } else if (viewId == R.id.ll_top) {
            AccountUiUtils.hideKeyboard(this);
            finish();
        } else if (viewId == R.id.iv_login_clear) {
            // Clearing goes through the phone watcher, which hides the code or password row and
            // empties those fields too.
            phoneEdit.setText("");
        } else if (viewId == R.id.ll_login_last) {
            // A tap on the last-login row repeats the recorded platform: qq goes to loginByQq, and
            // any other non-empty value goes to loginByWechat.
            if (!TextUtils.isEmpty(AccountStatistics.getHistoryPlatform())) {
                if (AccountStatistics.getHistoryPlatform().equals("qq")) {
                    loginByQq();
                } else {
                    loginByWechat();
                }
            }
        }
    }

    /**
     * 邮箱登录提交按钮的点击处理
     */
    public void submitEmailLogin() {
        // Checks run in order and only the first failure is shown: empty email, empty password,
        // invalid email, password length outside 6 to 16, then no network.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            showToast(getString(R.string.accountsdk_login_email));
        } else if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
            showToast(getString(R.string.accountsdk_login_password));
        } else if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && !AccountUiUtils.isValidEmail(phoneEdit.getText().toString())) {
            showToast(getString(R.string.accountsdk_login_email_prompt));
        } else if (pwdEdit.getText().toString().length() < 6 ||
                pwdEdit.getText().toString().length() > 16) {
            showToast(getString(R.string.accountsdk_login_password_prompt));
        } else if (NetworkUtils.isNetworkAvailable(AccountSdkLoginActivity.this)) {
            AccountUiUtils.hideKeyboard(this);
            requestLoginByEmail(phoneEdit.getText().toString(), pwdEdit.getText().toString());
        } else {
            showToastRes(R.string.accountsdk_error_network);
        }
    }

    /**
     * 手机号登录倒计时
     */
    public void startCountdown(long seconds) {
        // Fires once a second for seconds*1000 ms, so the call from onClick with 60 gives a 60000
        // ms timer.
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms left shows 59s. The value is also kept
                // for restartCountdown.
                countdownSeconds = millisUntilFinished / 1000;
                verifyView.setText(countdownSeconds + "s");
                verifyView.setEnabled(false);
                // Set on every tick rather than at start, so countingDown becomes true only once
                // ticks arrive.
                countingDown = true;
            }

            @Override
            public void onFinish() {
                // When the timer runs out, the button returns to its enabled request state and the
                // phone field becomes editable and focused again.
                countingDown = false;
                verifyView.setEnabled(true);
                verifyView.setText(getText(R.string.accountsdk_login_get_verify));
                verifyView.setTextColor(getResources().getColor(R.color.account_color_FD4965));
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                phoneEdit.requestFocus();
            }
        };
        countDownTimer.start();
    }

    /**
     * 邮箱登录界面登录按钮颜色设置
     */
    public void updateEmailTickColor() {
        // Grey is set first, so the tick falls back to grey whenever any condition below fails.
        emailTickView.setTickColor(getResources().getColor(R.color.account_color_bbbbbb));
        if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && (AccountUiUtils.isValidEmail(phoneEdit.getText().toString()))
                && (pwdEdit.getText().toString().length() >= 6)
                && (pwdEdit.getText().toString().length() <= 16)) {
            // A tick color of 0 from AccountUiUtils means none is configured, so the default
            // highlight is used.
            if (AccountUiUtils.getTickColor(this.loginDataBean) == 0) {
                emailTickView.setTickColor(getResources().getColor(R.color.account_color_FD4965));
            } else {
                emailTickView.setTickColor(AccountUiUtils.getTickColor(this.loginDataBean));
            }

        }
    }

    /**
     * 获取手机验证码
     */
    private void requestSmsVerify(String phone) {
        // Builds a signed request for the login verification code path with the phone number,
        // phone_cc set to 86 and the pop_ups scene type.
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(AccountSdk.getWebBaseUrl() + ApiConstants.loginVerifyCodePath);
        HashMap<String, String> params = ApiConstants.getDefaultCommonParams();
        params.put("phone_cc", "86");
        params.put("phone", phone);
        params.put("login_scene_type", "pop_ups");
        ApiConstants.addSignedParams(apiRequest, false, "", params);
        apiRequest.addHeader("Access-Token", "");
        // enqueue returns at once. The countdown was already started by onClick, so the replies
        // only need to undo it when the request goes wrong.
        HttpClient.getInstance().enqueue(apiRequest, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, Exception exception) {
                AccountSdkLog.debug("AccountSdkLoginActivity requestSmsVerify:onException " + exception.toString());
                // A transport failure frees the button and stops the countdown, so the user can
                // ask again.
                resetVerifyButton();
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String responseString) {
                // Only HTTP 200 replies are parsed. A meta code of 0 means success, and nothing
                // further happens because the countdown is already running.
                if (statusCode == 200) {
                    AccountSdkLog.debug("requestSmsVerify:" + responseString);
                    try {
                        AccountSdkSmsVerifyBean bean = JsonUtil.fromJson(responseString, AccountSdkSmsVerifyBean.class);
                        if (bean != null) {
                            AccountSdkSmsVerifyBean.MetaBean metaBean = bean.getMeta();
                            if (metaBean == null || metaBean.getCode() != 0) {
                                if (metaBean != null && !TextUtils.isEmpty(metaBean.getMsg())) {
                                    showToast(metaBean.getMsg());
                                    // Only these two codes reset the button; other errors show
                                    // their message and leave the countdown running.
                                    if (metaBean.getCode() == 20171
                                            || metaBean.getCode() == 26101) {
                                        resetVerifyButton();
                                    }
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // A malformed body is only printed, and the countdown keeps running.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 手机验证码登录
     */
    private void requestLoginBySmsVerify(String phone, String verifyCode) {
        // Exchanges phone and code for a token at the access-token path, with grant type
        // phone_login_by_login_verify_code and the client secret.
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(AccountSdk.getWebBaseUrl() + ApiConstants.oauthAccessTokenPath);
        HashMap<String, String> params = ApiConstants.getDefaultCommonParams();
        params.put("client_secret", AccountSdk.getClientSecret());
        params.put("grant_type", "phone_login_by_login_verify_code");
        params.put("phone_cc", "86");
        params.put("phone", phone);
        params.put("verify_code", verifyCode);
        params.put("login_scene_type", "pop_ups");
        ApiConstants.addSignedParams(apiRequest, false, "", params);
        apiRequest.addHeader("Access-Token", "");

        HttpClient.getInstance().enqueue(apiRequest, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, Exception exception) {
                AccountSdkLog.debug("AccountSdkLoginActivity requestLoginBySmsVerify:onException " + exception.toString());
                // On failure the countdown resumes from countdownSeconds, the value left when the
                // submit cancelled it. For example, a code submitted with 42s showing brings back
                // a 42-second timer.
                restartCountdown();
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String responseString) {
                if (statusCode == 200) {
                    AccountSdkLog.debug("requestLoginBySmsVerify: :" + statusCode);
                    try {
                        AccountSdkLoginResponseBean bean = JsonUtil.fromJson(responseString, AccountSdkLoginResponseBean.class);
                        if (bean != null) {
                            AccountSdkLoginResponseBean.MetaBean metaBean = bean.getMeta();
                            // Success hides the keyboard and passes the response part as JSON,
                            // with an empty login type marking the SMS path.
                            if (metaBean != null && metaBean.getCode() == 0) {
                                AccountUiUtils.hideKeyboard(AccountSdkLoginActivity.this);
                                onLoginSuccess("", JsonUtil.toJson(bean.getResponse()));
                            } else {
                                if (metaBean != null && !TextUtils.isEmpty(metaBean.getMsg())) {
                                    showToast(metaBean.getMsg());
                                    // Error handling by meta code: these three reset the button
                                    // for a new request, 40101 marks the phone as wrong, 20162
                                    // also restores 60 seconds for the next restart, and any other
                                    // code resumes the countdown.
                                    if (metaBean.getCode() == 20171
                                            || metaBean.getCode() == 26101
                                            || metaBean.getCode() == 20161) {
                                        resetVerifyButton();
                                    } else if (metaBean.getCode() == 40101) {
                                        showPhoneError();
                                    } else if (metaBean.getCode() == 20162) {
                                        countdownSeconds = 60L;
                                        resetVerifyButton();
                                    } else {
                                        restartCountdown();
                                    }

                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 status resumes the countdown, like a transport failure.
                    restartCountdown();
                }
            }
        });


    }

    /**
     * 显示手机号错误
     */
    public void showPhoneError() {
        // Wrapped in runOnUiThread so the HTTP callbacks can call it. It stops the countdown,
        // unlocks the phone field, disables the request button and makes the error icon clickable,
        // so a tap opens showPhoneDialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
                verifyView.setVisibility(View.VISIBLE);
                phoneIcon.setImageResource(R.drawable.accountsdk_login_phone_error);
                phoneIcon.setClickable(true);
                cancelCountdown();
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                verifyView.setEnabled(false);
                verifyView.setText(getText(R.string.accountsdk_login_get_verify));
                verifyView.setTextColor(getResources().getColor(R.color.colorbbbbbb));
            }
        });
    }

    /**
     * 手机号倒计时结束
     */
    public void resetVerifyButton() {
        // Ends any countdown and puts the button back in its enabled request state, with the
        // spinner hidden and the phone field editable. Like the other reply helpers, it posts its
        // work through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
                cancelCountdown();
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                verifyView.setVisibility(View.VISIBLE);
                verifyView.setEnabled(true);
                verifyView.setText(getText(R.string.accountsdk_login_get_verify));
                verifyView.setTextColor(getResources().getColor(R.color.account_color_FD4965));
            }
        });
    }

    /**
     * 重新开始手机验证码倒计时
     */
    public void restartCountdown() {
        // Hides the spinner and starts a new timer from countdownSeconds. The button is disabled
        // right away instead of waiting for the first tick to do it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
                verifyView.setVisibility(View.VISIBLE);
                startCountdown(countdownSeconds);
                verifyView.setEnabled(false);
            }
        });
    }

    /**
     * 邮箱密码登录
     */
    private void requestLoginByEmail(String email, String pwd) {
        // Uses the same token path as the SMS login, but with grant type email, the password and
        // is_register set to 0. The spinner and the countdown are not involved.
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(AccountSdk.getWebBaseUrl() + ApiConstants.oauthAccessTokenPath);
        AccountSdkLog.debug("url :" + AccountSdk.getWebBaseUrl() + ApiConstants.oauthAccessTokenPath);
        HashMap<String, String> params = ApiConstants.getDefaultCommonParams();
        params.put("client_secret", AccountSdk.getClientSecret());
        params.put("grant_type", "email");
        params.put("email", email);
        params.put("password", pwd);
        params.put("is_register", "0");
        params.put("login_scene_type", "pop_ups");
        ApiConstants.addSignedParams(apiRequest, false, "", params);
        apiRequest.addHeader("Access-Token", "");

        HttpClient.getInstance().enqueue(apiRequest, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, Exception exception) {
                // Transport failures are only logged, and no message is shown.
                AccountSdkLog.debug("AccountSdkLoginActivity requestLoginByEmail:onException " + exception.toString());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String responseString) {
                if (statusCode == 200) {
                    try {
                        AccountSdkLoginResponseBean bean = JsonUtil.fromJson(responseString, AccountSdkLoginResponseBean.class);
                        if (bean != null) {
                            AccountSdkLoginResponseBean.MetaBean metaBean = bean.getMeta();
                            if (metaBean != null && metaBean.getCode() == 0) {
                                // Success passes email as the login type, while the SMS path
                                // passes an empty type.
                                onLoginSuccess("email", JsonUtil.toJson(bean.getResponse()));
                            } else {
                                if (metaBean != null && !TextUtils.isEmpty(metaBean.getMsg())) {
                                    // Rejected logins show the server message and leave both
                                    // fields as typed.
                                    showToast(metaBean.getMsg());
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
     * 登录成功回调
     *
     * @param type     登录方式，手机验证码登录时为空，邮箱登录时为 email
     * @param userInfo 登录成功后具体的用户信息json
     */
    public void onLoginSuccess(String type, String userInfo) {
        AccountSdkLog.debug("AccountSdkLoginActivity loginSuccess:" + type);
        // An empty JSON string ends here without further action.
        if (TextUtils.isEmpty(userInfo)) {
            return;
        }

        AccountLoginSuccessUtil.handleLoginSuccess(AccountSdkLoginActivity.this, 1, type,
                userInfo, 1);
    }

    /**
     * 三方登录外跳
     */
    public void loginByPlatform(AccountSdkPlatform platform) {
        // No network means only a toast, before any callback lookup.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToastRes(R.string.accountsdk_error_network);
            return;
        }
        // The platform is handed to the callback registered with AccountSdk. With no callback
        // registered the tap has no effect.
        MTAccount.WebViewCallback webViewCallback = AccountSdk.getAccountCallback();
        if (webViewCallback != null) {
            webViewCallback.onPageReady(this, null, platform, 0);
        }
    }

    /**
     * qq登陆
     */
    public void loginByQq() {
        // Checks run in order: the app package must be installed, then the agreement box must be
        // ticked, and only then does loginByPlatform add its own network check.
        if (!DeviceInfoUtil.isPackageInstalled("com.tencent.mobileqq")) {
            showToastRes(R.string.accountsdk_login_qq_uninstalled);
        } else if (!confirmCheckBox.isChecked()) {
            showToast(String.format(getResources().getString(R.string.account_login_confirm_agreement),
                    AgreementConfig.getAgreementName() + "、"));
        } else {
            loginByPlatform(AccountSdkPlatform.QQ);
        }
    }

    /**
     * 微信登陆逻辑
     */
    public void loginByWechat() {
        // Same order as loginByQq, using the com.tencent.mm package and the WECHAT platform.
        if (!DeviceInfoUtil.isPackageInstalled("com.tencent.mm")) {
            showToastRes(R.string.accountsdk_login_wechat_uninstalled);
        } else if (!confirmCheckBox.isChecked()) {
            showToast(String.format(getResources().getString(R.string.account_login_confirm_agreement),
                    AgreementConfig.getAgreementName() + "、"));
        } else {
            loginByPlatform(AccountSdkPlatform.WECHAT);
        }
    }

    /**
     * 将页面结果转交给第三方登录回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class handles it, every result is passed to the registered callback, the
        // same one loginByPlatform uses, if there is one.
        MTAccount.WebViewCallback accountCallback = AccountSdk.getAccountCallback();
        if (accountCallback != null) {
            accountCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 显示手机登录提示框
     */
    public void showPhoneDialog() {
        // Confirming switches to MTAccount.loginBySms and closes this panel; cancelling only
        // dismisses the dialog.
        if (phoneDialog == null) {
            phoneDialog = new LoginDialog.Builder(this)
                    .setContent(getString(R.string.accountsdk_login_phone_dialog_content))
                    .setCancelText(getString(R.string.accountsdk_cancel))
                    .setConfirmText(getString(R.string.accountsdk_login_phone_dialog_confirm))
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            phoneDialog.dismiss();
                        }
                    }).setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            phoneDialog.dismiss();
                            MTAccount.loginBySms(AccountSdkLoginActivity.this);
                            AccountSdkLoginActivity.this.finish();
                        }
                    }).create();
        }
        phoneDialog.show();
    }

    /**
     * 显示验证码页面返回时的提示框
     */
    public void showVerifyDialog() {
        // Shown by handleBack while a countdown runs. Confirming closes the panel, and cancelling
        // keeps it open with the countdown going.
        if (verifyDialog == null) {
            verifyDialog = new LoginDialog.Builder(this)
                    .setContent(getString(R.string.accountsdk_login_verify_dialog_content))
                    .setCancelText(getString(R.string.accountsdk_login_verify_dialog_cancel))
                    .setConfirmText(getString(R.string.accountsdk_back))
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            verifyDialog.dismiss();
                        }
                    }).setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            verifyDialog.dismiss();
                            AccountSdkLoginActivity.this.finish();
                        }
                    }).create();
        }
        verifyDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts every resume, including the first one after onCreate, so a freshly opened panel
        // reaches 1.
        resumeCount++;
    }

    /**
     * 点击返回按钮时判断处于验证码界面时，显示提示框
     */
    public void handleBack() {
        // 仅当 resume 计数为 1 时处理返回，否则只递减计数
        if (resumeCount == 1) {
            // For example, after two resumes the first back press only lowers the count to 1, and
            // the second one acts here.
            if (countingDown) {
                showVerifyDialog();
            } else {
                AccountUiUtils.hideKeyboard(this);
                finish();
            }
        } else {
            resumeCount--;
        }
    }

    /**
     * 取消倒计时方法
     */
    public void cancelCountdown() {
        // Does nothing before any timer exists, and countingDown is cleared only when a timer is
        // found.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countingDown = false;
        }
    }

    /**
     * 获得登录信息的数据
     */
    public void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The bean comes from the Serializable extra accountSdkLoginDataBean; a missing extra
            // leaves it null.
            loginDataBean = (AccountSdkLoginDataBean) intent.getSerializableExtra("accountSdkLoginDataBean");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer before teardown so its ticks no longer update this activity's views.
        cancelCountdown();
        super.onDestroy();
    }

}
