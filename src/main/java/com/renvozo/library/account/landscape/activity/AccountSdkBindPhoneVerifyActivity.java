/*
 * Runs the landscape screen where the user types the six-digit SMS code that links a phone number
 * to an account during login, and then finishes once that link is made. A submitted code first
 * goes to requestIsPhoneRegistered. An unregistered number then goes to requestBindPhone, while a
 * registered one opens a dialog that can lead to requestAssocPhone and, on server code 40801, to a
 * second call that sends allow_update=1. The network callbacks report back through helpers that
 * use runOnUiThread to close the shared loading dialog and either finish the screen or show an
 * error. A 60-second CountDownTimer locks the resend button, and while it runs, leaving the screen
 * needs a confirmation dialog.
 */
package com.renvozo.library.account.landscape.activity;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.bean.AccountSdkAssocPhoneBean;
import com.renvozo.library.account.bean.AccountSdkIsRegisteredBean;
import com.renvozo.library.account.bean.AccountSdkLoginResponseBean;
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean;
import com.renvozo.library.account.bean.AccountSdkSmsVerifyBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountLoginSuccessUtil;
import com.renvozo.wide.R;
import unnamed.ApiConstants;
import unnamed.ApiRequest;
import unnamed.BindPhoneLandscapeDialog;
import unnamed.HttpClient;
import unnamed.JsonUtil;
import unnamed.LoadingDialog;
import unnamed.LoginDialog;
import unnamed.NetworkUtils;
import unnamed.StringCallback;

/**
 * 账号sdk绑定手机校验界面
 */
public class AccountSdkBindPhoneVerifyActivity extends BaseAccountSdkActivity implements View.OnClickListener {

    /**
     * Looked up once in initViews and then used by the click handler, the text watcher, the
     * countdown and the error helpers, so they are null until onCreate has run initViews.
     */
    public ImageView backImage;
    public ImageView clearImage;
    public EditText codeEdit;
    public TextView titleText, msgText, verifyMsgText, resendText, submitText;

    /**
     * Built on the first showLoading call and reused after that; the result helpers
     * (dismissLoadingAndShowError, onBindSuccess, onAssocSuccess, onSmsSent, showErrorAndReset)
     * call dismiss on this same instance.
     */
    private LoadingDialog loadingDialog;//提交验证码时的等待界面
    /**
     * Read from the "phoneNum" extra; it is sent as the phone parameter in all four requests and
     * shown in the verify message.
     */
    private String phone;
    /**
     * Raw login JSON from the intent: loadIntentData reads the register fields from it, the dialog
     * cancel paths hand it back to AccountSdkBindPhoneActivity, and a successful association
     * parses it again into AccountSdkLoginSuccessBean.
     */
    private String loginData;
    private String platform;
    /**
     * Used in the signature and the Access-Token header for the bind and associate requests only;
     * the registration check and the SMS request send an empty token instead.
     */
    private String accessToken = "";    //登录返回的access_token

    /**
     * Puts the three values under the keys "phoneNum", "loginData" and "platform", which
     * loadIntentData reads back with the same names.
     */
    public static void start2(Activity activity, String phoneNum, String platform, String loginData) {
        Intent intent = new Intent(activity, AccountSdkBindPhoneVerifyActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("loginData", loginData);
        intent.putExtra("platform", platform);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadIntentData must run before initViews, because initViews formats the verify message
        // with phone.
        setContentView(R.layout.accountsdk_landscape_bindphone_verify_activity);
        loadIntentData();
        initViews();
    }

    public void loadIntentData() {
        // The token from AccountSdk takes priority; the login JSON's access_token is used only
        // when this result is empty.
        accessToken = AccountSdk.parseAccessToken(AccountSdk.getClientId());
        phone = getIntent().getStringExtra("phoneNum");
        //  登录返回信息
        loginData = getIntent().getStringExtra("loginData");
        platform = getIntent().getStringExtra("platform");
        // If loginData is malformed, the JSONException is logged and registerProcess,
        // registerToken and accessToken keep whatever values they already had.
        try {
            JSONObject jsonLogin = new JSONObject(loginData);
            if (jsonLogin.has("register_process")) {
                // optBoolean returns false when the value is not a boolean, so create.json is
                // chosen only for a true flag.
                registerProcess = jsonLogin.optBoolean("register_process");
            }
            if (jsonLogin.has("register_token")) {
                registerToken = jsonLogin.getString("register_token");
            }
            // The fallback applies only when the first lookup gave null or "", so a non-empty SDK
            // token is never replaced.
            if (TextUtils.isEmpty(accessToken) && jsonLogin.has("access_token")) {
                accessToken = jsonLogin.getString("access_token");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AccountSdkLog.debug("getIntentData:JSONException");
        }
    }

    public void initViews() {
        titleText = (TextView) findViewById(R.id.tv_login_title);
        resendText = (TextView) findViewById(R.id.tv_login_verify);
        msgText = (TextView) findViewById(R.id.tv_login_msg);
        verifyMsgText = (TextView) findViewById(R.id.tv_login_verifyMsg);
        backImage = (ImageView) findViewById(R.id.iv_login_back);
        submitText = (TextView) findViewById(R.id.tv_login_send);
        clearImage = (ImageView) findViewById(R.id.iv_verify_clear);
        codeEdit = (EditText) findViewById(R.id.et_login_verify);
        // Puts the phone number into the format string of the hint that tells the user where the
        // code was sent.
        verifyMsgText.setText(String.format(getResources().getString(R.string.accountsdk_login_verify_landscape_msg), phone));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A number keyboard plus a six-character cap; together with the submit check, this means
        // only an exactly six-character entry is sent.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides a shown error and resets the text colour, and the clear icon is
                // shown only while the field is not empty.
                msgText.setVisibility(View.GONE);
                codeEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));
                if (!TextUtils.isEmpty(s)) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backImage.setOnClickListener(this);
        submitText.setOnClickListener(this);
        resendText.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        // The resend button is locked for 60 seconds from the moment the screen is built.
        startCountDown(60L);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_login_back) {
            // While the countdown runs, back asks for confirmation; otherwise the timer is
            // stopped, both messages are hidden and the screen closes.
            if (counting) {
                showBackConfirmDialog();
            } else {
                cancelCountDown();
                msgText.setVisibility(View.GONE);
                verifyMsgText.setVisibility(View.GONE);
                finish();
            }
        } else if (v.getId() == R.id.tv_login_send) {
            String code = codeEdit.getText().toString();
            // Three cases: six characters with a network goes to the server, empty shows the
            // "null" message, and anything else, such as "1234", shows the "content" message; with
            // no network a network error is shown and no request is made.
            if (!TextUtils.isEmpty(code) && code.length() == 6) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The loading dialog is shown first; each request path later closes it through
                    // one of the result helpers.
                    showLoading();
                    requestIsPhoneRegistered(codeEdit.getText().toString());
                } else {
                    showError(getString(R.string.accountsdk_error_network));
                }
            } else if (TextUtils.isEmpty(code)) {
                showError(getString(R.string.accountsdk_login_verify_landscape_null));
            } else {
                showError(getString(R.string.accountsdk_login_verify_landscape_content));
            }
        } else if (v.getId() == R.id.tv_login_verify) {
            // Resend is allowed at any time the button is enabled; the countdown disables it while
            // it runs.
            if (NetworkUtils.isNetworkAvailable(this)) {
                showLoading();
                requestSmsVerify(phone);
            } else {
                showError(getString(R.string.accountsdk_error_network));
            }
        } else if (v.getId() == R.id.iv_verify_clear) {
            // Clearing the text fires the watcher, which hides the clear icon again.
            codeEdit.setText("");
        }
    }

    /**
     * 显示错误信息
     */
    public void showError(String error) {
        // Shows the message, then posts a hide 2000 ms later; each call posts its own hide, so
        // after errors at 0 ms and 1500 ms the second one disappears at 2000 ms.
        msgText.setVisibility(View.VISIBLE);
        msgText.setText(error);
        // new Handler() attaches to the calling thread's looper; callers reach this method from
        // click handlers or through runOnUiThread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                msgText.setVisibility(View.GONE);
            }
        }, 2000L);

    }

    /**
     * 显示等待界面
     */
    public void showLoading() {
        // Built lazily: back press and outside touch follow the builder flags, cancelable but not
        // dismissed by an outside tap.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(true)
                    .create();
        }
        loadingDialog.show();
    }

    /**
     * 关闭等待界面并显示错误信息
     */
    public void dismissLoadingAndShowError(final String msg) {
        // Network callbacks can deliver results on any thread, so the dismiss and the error
        // display are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                showError(msg);
            }
        });
    }

    /**
     * 手机号码可用性校验
     */
    private void requestIsPhoneRegistered(final String verifyCode) {
        // First step of a submit: sends the phone and the code, and the is_registered value in the
        // reply picks between a direct bind and the already-registered dialog.
        AccountSdkLog.debug("requestIsPhoneRegistered: begin ");
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(AccountSdk.getWebBaseUrl() + ApiConstants.isPhoneRegisteredPath);
        HashMap<String, String> paramsMap = ApiConstants.getDefaultCommonParams();
        // Every request in this screen sends the same fixed phone_cc value together with the phone
        // read from the intent.
        paramsMap.put("phone_cc", "86");
        paramsMap.put("phone", phone);
        paramsMap.put("verify_code", verifyCode);
        // Signed with an empty token, and the header is sent empty too, unlike the bind and
        // associate calls.
        ApiConstants.addSignedParams(apiRequest, false, "", paramsMap);
        apiRequest.addHeader("Access-Token", "");

        HttpClient.getInstance().enqueue(apiRequest, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, final Exception e) {
                AccountSdkLog.debug("requestIsPhoneRegistered:onException " + e.toString());
                dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
            }

            @Override
            public void onSuccess(final int statusCode, Map<String, List<String>> headerFields, final String responseBody) {
                // Any status other than 200, a null body, a missing meta with no message, or a
                // JSON syntax error all end in the generic time-out message.
                if (statusCode == 200) { //CODE == 200 为非业务错误
                    AccountSdkLog.debug("requestIsPhoneRegistered: :" + responseBody);
                    try {
                        AccountSdkIsRegisteredBean bean = JsonUtil.fromJson(responseBody, AccountSdkIsRegisteredBean.class);
                        if (bean != null) {
                            AccountSdkIsRegisteredBean.MetaBean meta = bean.getMeta();
                            // Only meta code 0 counts as success; other codes are shown with the
                            // server's message when one is present.
                            if (meta != null && meta.getCode() == 0) {
                                AccountSdkIsRegisteredBean.ResponseInfo response = bean.getResponse();
                                if (response != null && !TextUtils.isEmpty(response.getIs_registered() + "")) {
                                    AccountSdkIsRegisteredBean.UserData user = response.getUser();
                                    //注册状态，0未注册，其他为已注册
                                    int register = response.getIs_registered();
                                    // is_registered 0 means the number is free, so the same verify
                                    // code is passed on to requestBindPhone; any other value opens
                                    // the already-registered dialog with the returned user.
                                    if (register == 0) {
                                        requestBindPhone(verifyCode);
                                    } else {
                                        showBindFailDialog(user, verifyCode);
                                    }
                                }
                            } else if (meta != null && !TextUtils.isEmpty(meta.getMsg())) {
                                // Code 20162 also stops the countdown and re-enables resend
                                // through showErrorAndReset; other codes only show the message.
                                if (meta.getCode() == 20162) {
                                    showErrorAndReset(meta.getMsg());
                                } else {
                                    dismissLoadingAndShowError(meta.getMsg());
                                }
                            } else {
                                dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                            }
                        } else {
                            dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                    }
                } else {
                    dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                }
            }
        });
    }

    /**
     * 创建绑定关系
     */
    private void requestBindPhone(final String verifyCode) {
        // Second step for an unregistered number: it either creates the account or binds the phone
        // to it, using the code that was just checked.
        AccountSdkLog.debug("requestBindPhone: begin " + registerProcess);
        String bindPhoneUrl = AccountSdk.getWebBaseUrl() + "/account/bind_phone.json";
        String actionUrl;
        // registerProcess, taken from the login JSON, decides the endpoint: create.json when true,
        // bind_phone.json otherwise.
        if (registerProcess) {
            actionUrl = AccountSdk.getWebBaseUrl() + "/account/create.json";
        } else {
            actionUrl = bindPhoneUrl;
        }
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(actionUrl);
        HashMap<String, String> paramsMap = ApiConstants.getDefaultCommonParams();
        paramsMap.put("phone_cc", "86");
        paramsMap.put("phone", phone);
        paramsMap.put("verify_code", verifyCode);
        // register_token is added only on the create path and only when it is not empty.
        if (registerProcess && !TextUtils.isEmpty(registerToken)) {
            paramsMap.put("register_token", registerToken);
        }
        // Unlike the registration check, this call is signed with accessToken and sends it as the
        // Access-Token header.
        ApiConstants.addSignedParams(apiRequest, false, accessToken, paramsMap);
        apiRequest.addHeader("Access-Token", accessToken);

        HttpClient.getInstance().enqueue(apiRequest, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, final Exception e) {
                AccountSdkLog.debug("requestBindPhone:onException " + e.toString());
                dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
            }

            @Override
            public void onSuccess(final int statusCode, Map<String, List<String>> headerFields, final String responseBody) {
                if (statusCode == 200) { //CODE == 200 为非业务错误
                    AccountSdkLog.debug("requestBindPhone:" + responseBody);
                    try {
                        AccountSdkLoginResponseBean bean = JsonUtil.fromJson(responseBody, AccountSdkLoginResponseBean.class);
                        if (bean != null) {
                            AccountSdkLoginResponseBean.MetaBean meta = bean.getMeta();
                            if (meta != null && meta.getCode() == 0) {
                                // When MTAccount.isLogin() is false, the server response is
                                // serialized back to JSON and passed to
                                // AccountLoginSuccessUtil.handleLoginSuccess; in both cases the
                                // screen then closes.
                                if (!MTAccount.isLogin()) {
                                    //处理登录成功返回的账号数据
                                    AccountLoginSuccessUtil.handleLoginSuccess(AccountSdkBindPhoneVerifyActivity.this, 1,
                                            platform, JsonUtil.toJson(bean.getResponse()), 1);
                                }
                                //绑定成功，关闭当前界面
                                onBindSuccess();
                            } else if (meta != null && !TextUtils.isEmpty(meta.getMsg())) {
                                // Same error split as the registration check: 20162 resets the
                                // resend state, other codes show the server message, and a missing
                                // message shows the time-out text.
                                if (meta.getCode() == 20162) {
                                    showErrorAndReset(meta.getMsg());
                                } else {
                                    dismissLoadingAndShowError(meta.getMsg());
                                }
                            } else {
                                dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                    }
                } else {
                    dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                }
            }
        });
    }

    /**
     * Closes the loading dialog and finishes on the UI thread; it is the final step of a
     * successful bind.
     */
    public void onBindSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 手机号已注册确认框
     */
    private BindPhoneLandscapeDialog bindFailDialog = null;

    /**
     * Shows the existing account's name and avatar from the registration check; cancel returns to
     * phone entry, while confirm links the phone with the same code.
     */
    public void showBindFailDialog(final AccountSdkIsRegisteredBean.UserData user, final String verifyCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is rebuilt on every call so that it shows the current user and
                // verifyCode.
                bindFailDialog = null;
                if (bindFailDialog == null) {
                    bindFailDialog = new BindPhoneLandscapeDialog.Builder(AccountSdkBindPhoneVerifyActivity.this)
                            .setTitle(getString(R.string.accountsdk_bindphone_fail_dialog_title))
                            .setUserName(user.getScreen_name())
                            .setAvatarUrl(user.getAvatar())
                            .setContent(getString(R.string.accountsdk_bindphone_fail_dialog_content))
                            .setCancelText(getString(R.string.accountsdk_bindphone_fail_dialog_cancel))
                            .setConfirmText(getString(R.string.accountsdk_bindphone_fail_dialog_sure))
                            .setCanceledOnTouchOutside(false)
                            .setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bindFailDialog.dismiss();
                                    // Reopens AccountSdkBindPhoneActivity with the same platform
                                    // and loginData, then finishes so that this screen is not left
                                    // on the back stack.
                                    AccountSdkBindPhoneActivity.start(AccountSdkBindPhoneVerifyActivity.this, platform, loginData);
                                    finish();
                                }
                            })
                            .setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first association attempt is sent without allow_update;
                                    // if the server then returns 40801, showAssocFailDialog offers
                                    // a retry that sends it.
                                    bindFailDialog.dismiss();
                                    //关联手机号
                                    requestAssocPhone(verifyCode, false);
                                }
                            })
                            .create();
                }
                bindFailDialog.show();
            }
        });
    }

    /**
     * 关联手机号，allowUpdate为true时附带allow_update=1
     */
    private void requestAssocPhone(final String verifyCode, final boolean allowUpdate) {
        // Sends the phone and code to the associate endpoint, or to create-and-associate when
        // registerProcess is true; the reply is handled in handleAssocPhoneResponse.
        AccountSdkLog.debug("requestAssocPhone: begin " + registerProcess);
        String bindPhoneUrl = AccountSdk.getWebBaseUrl() + ApiConstants.assocPhonePath;
        String actionUrl;
        if (registerProcess) {
            actionUrl = AccountSdk.getWebBaseUrl() + ApiConstants.createAndAssocPhonePath;
        } else {
            actionUrl = bindPhoneUrl;
        }
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(actionUrl);
        HashMap<String, String> paramsMap = ApiConstants.getDefaultCommonParams();
        paramsMap.put("phone_cc", "86");
        paramsMap.put("phone", phone);
        paramsMap.put("verify_code", verifyCode);
        // Added only on the retry from showAssocFailDialog, so the first attempt can return 40801
        // and the second one asks the server to allow the change.
        if (allowUpdate) {
            paramsMap.put("allow_update", "1");
        }
        // Same rule as requestBindPhone: register_token is sent only on the registration path and
        // only when it is not empty.
        if (registerProcess && !TextUtils.isEmpty(registerToken)) {
            paramsMap.put("register_token", registerToken);
        }
        ApiConstants.addSignedParams(apiRequest, false, accessToken, paramsMap);
        apiRequest.addHeader("Access-Token", accessToken);

        HttpClient.getInstance().enqueue(apiRequest, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, final Exception e) {
                // A failed association request is logged and reported to the user.
                AccountSdkLog.debug("requestAssocPhone:onException " + e.toString());
                dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
            }

            @Override
            public void onSuccess(final int statusCode, Map<String, List<String>> headerFields, final String responseBody) {
                // Only a 200 status reaches the body parser; any other status ends in the time-out
                // message.
                if (statusCode == 200) { //CODE == 200 为非业务错误
                    AccountSdkLog.debug("requestAssocPhone:" + responseBody);
                    handleAssocPhoneResponse(verifyCode, responseBody);
                } else {
                    dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                }
            }
        });
    }

    /**
     * 处理关联手机号返回
     */
    public void handleAssocPhoneResponse(final String verifyCode, final String responseBody) {
        // Decides what follows an association: code 0 finishes, 20162 resets the resend state,
        // 40801 opens the change-binding dialog, and any other code shows the server message.
        try {
            AccountSdkAssocPhoneBean bean = JsonUtil.fromJson(responseBody, AccountSdkAssocPhoneBean.class);
            if (bean != null) {
                AccountSdkAssocPhoneBean.MetaBean meta = bean.getMeta();
                if (meta != null) {
                    if (meta.getCode() == 0) { //code=0-关联成功，不弹窗
                        // When not yet logged in, the original login response is reused and only
                        // the four association fields from this reply are copied into its user
                        // before it is passed to handleLoginSuccess.
                        if (!MTAccount.isLogin()) {
                            //将关联手机信息写入登录返回的账号信息
                            AccountSdkLoginSuccessBean loginSuccessBean = JsonUtil.fromJson(loginData, AccountSdkLoginSuccessBean.class);
                            // Each field comes from this reply's response object, so the login
                            // data keeps everything else it had and gets only the new association
                            // values.
                            loginSuccessBean.getUser().setAssoc_phone(bean.getResponse().getAssoc_phone());
                            loginSuccessBean.getUser().setAssoc_phone_cc(bean.getResponse().getAssoc_phone_cc());
                            loginSuccessBean.getUser().setAssoc_uid(bean.getResponse().getAssoc_uid());
                            loginSuccessBean.getUser().setAssoc_phone_encoded(bean.getResponse().getAssoc_phone_encoded());
                            //处理登录成功返回的账号数据
                            AccountLoginSuccessUtil.handleLoginSuccess(this, 1,
                                    platform, JsonUtil.toJson(loginSuccessBean), 1);
                        }
                        onAssocSuccess();
                    } else if (meta.getCode() == 20162) {
                        // The same 20162 handling as in the bind and registration calls, so the
                        // countdown is stopped and resend is re-enabled.
                        showErrorAndReset(meta.getMsg());
                    } else if (meta.getCode() == 40801) { //code=40801-需要改绑，弹窗确认
                        // verifyCode is passed on so that the retry can use the same code without
                        // a new SMS.
                        showAssocFailDialog(verifyCode);
                    } else {
                        dismissLoadingAndShowError(meta.getMsg());
                    }
                } else {
                    dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
        }
    }

    /**
     * Same as onBindSuccess, for the association path: it closes the loading dialog and finishes
     * on the UI thread.
     */
    public void onAssocSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 已绑定用户确认框
     */
    private BindPhoneLandscapeDialog assocFailDialog = null;

    /**
     * Shown for code 40801, with an empty name and avatar; confirm sends the association again
     * with allow_update=1, while cancel goes back to phone entry.
     */
    public void showAssocFailDialog(final String verifyCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is rebuilt on every call, with an empty name and avatar, so that it
                // keeps the current verifyCode.
                assocFailDialog = null;
                if (assocFailDialog == null) {
                    assocFailDialog = new BindPhoneLandscapeDialog.Builder(AccountSdkBindPhoneVerifyActivity.this)
                            .setTitle(getString(R.string.accountsdk_assoc_fail_dialog_title))
                            .setUserName("")
                            .setAvatarUrl("")
                            .setContent(getString(R.string.accountsdk_assoc_fail_dialog_content))
                            .setCancelText(getString(R.string.accountsdk_assoc_fail_dialog_cancel))
                            .setConfirmText(getString(R.string.accountsdk_assoc_fail_dialog_sure))
                            .setCanceledOnTouchOutside(false)
                            .setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    assocFailDialog.dismiss();
                                    AccountSdkBindPhoneActivity.start(AccountSdkBindPhoneVerifyActivity.this, platform, loginData);
                                    finish();
                                }
                            })
                            .setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry passes true, so requestAssocPhone adds
                                    // allow_update=1; a second 40801 reply would show this same
                                    // dialog again.
                                    assocFailDialog.dismiss();
                                    //允许改绑，使用同一验证码重新关联
                                    requestAssocPhone(verifyCode, true);
                                }
                            })
                            .create();
                }
                assocFailDialog.show();
            }
        });
    }

    /**
     * 重新发送验证码
     */
    private void requestSmsVerify(String phone) {
        // Asks the server to send a new code to the same phone; a success only closes the loading
        // dialog.
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl(AccountSdk.getWebBaseUrl() + ApiConstants.loginVerifyCodePath);
        HashMap<String, String> paramsMap = ApiConstants.getDefaultCommonParams();
        paramsMap.put("phone_cc", "86");
        paramsMap.put("phone", phone);
        // Marks the SMS as one for binding a phone, asks the server to ignore the
        // already-registered case, and adds the landscape scene type.
        paramsMap.put("type", "bind_phone");
        paramsMap.put("ignore_already_registered", "1");
        paramsMap.put("scene_type", "horizon"); //添加横屏场景类型
        // Signed with an empty token, like the registration check, since no access token is needed
        // to request a code.
        ApiConstants.addSignedParams(apiRequest, false, "", paramsMap);
        apiRequest.addHeader("Access-Token", "");

        HttpClient.getInstance().enqueue(apiRequest, new StringCallback() {
            @Override
            public void onFailure3(ApiRequest request, final Exception e) {
                AccountSdkLog.debug("requestSmsVerify:onException " + e.toString());
                dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));

            }

            @Override
            public void onSuccess(final int statusCode, Map<String, List<String>> headerFields, final String responseBody) {
                if (statusCode == 200) { //CODE == 200 为非业务错误
                    AccountSdkLog.debug("requestSmsVerify:" + responseBody);
                    try {
                        AccountSdkSmsVerifyBean bean = JsonUtil.fromJson(responseBody, AccountSdkSmsVerifyBean.class);
                        if (bean != null) {
                            AccountSdkSmsVerifyBean.MetaBean meta = bean.getMeta();
                            // Meta code 0 means the SMS was sent; a non-zero code with a message
                            // shows that message, and every other failure shows the time-out text.
                            if (meta != null && meta.getCode() == 0) {
                                onSmsSent();
                            } else if (meta != null && !TextUtils.isEmpty(meta.getMsg())) {
                                dismissLoadingAndShowError(meta.getMsg());
                            } else {
                                dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                            }
                        } else { //返回包体为空
                            dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                    }
                } else {
                    dismissLoadingAndShowError(getString(R.string.accountsdk_login_time_out));
                }
            }
        });
    }

    /**
     * Only closes the loading dialog; the resend button keeps whatever state the countdown last
     * gave it.
     */
    public void onSmsSent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Used for code 20162: it stops the countdown and re-enables resend with its normal label, so
     * the user can ask for a new code at once.
     */
    public void showErrorAndReset(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                cancelCountDown();
                resendText.setEnabled(true);
                resendText.setText(getText(R.string.accountsdk_login_send_verify_again));
                showError(msg);
            }
        });
    }

    /**
     * 重新发送验证码倒计时及倒计时状态
     */
    private CountDownTimer countDownTimer;
    /**
     * Set from the login JSON's "register_process"; when true, the bind and associate calls go to
     * the create endpoints and may send registerToken.
     */
    private boolean registerProcess = false;
    /**
     * Stays "" unless the login JSON has register_token, and an empty value is never sent.
     */
    private String registerToken = "";
    /**
     * Seconds left, rewritten on every tick; it starts at 60 and is not reset when the timer is
     * cancelled.
     */
    public long countdownSeconds = 60;
    /**
     * True from the first tick until onFinish or cancelCountDown; back and the back button ask for
     * confirmation only while it is true.
     */
    private boolean counting = false;

    /**
     * Replaces countDownTimer with a new timer of second×1000 ms that ticks every 1000 ms, for
     * example 60 gives 60000 ms.
     */
    public void startCountDown(long second) {
        countDownTimer = new CountDownTimer(second * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 59400 ms left shows as "59s".
                countdownSeconds = (millisUntilFinished / 1000);
                resendText.setText(countdownSeconds + "s");
                resendText.setEnabled(false);
                counting = true;
            }

            @Override
            public void onFinish() {
                // When time runs out, resend is enabled again with its normal label and leaving no
                // longer needs confirmation.
                counting = false;
                resendText.setEnabled(true);
                resendText.setText(getText(R.string.accountsdk_login_send_verify_again));
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back icon while counting; when not counting it finishes directly, without
        // hiding the messages first.
        if (counting) {
            showBackConfirmDialog();
        } else {
            finish();
        }
    }

    /**
     * 倒计时中返回的二次确认弹窗
     */
    private LoginDialog backDialog = null;

    /**
     * Built once and then reused; the cancel button, labelled as back, stops the timer and leaves,
     * while the confirm button only closes the dialog and keeps the user on the screen.
     */
    public void showBackConfirmDialog() {
        if (backDialog == null) {
            backDialog = new LoginDialog.Builder(this)
                    .setContent(getString(R.string.accountsdk_login_verify_dialog_content))
                    .setCancelText(getString(R.string.accountsdk_back))
                    .setConfirmText(getString(R.string.accountsdk_login_verify_dialog_cancel))
                    .setCanceledOnTouchOutside(false)
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backDialog.dismiss();
                            // The timer is cancelled before finishing, so no tick tries to update
                            // views on a finishing screen.
                            cancelCountDown();
                            msgText.setVisibility(View.GONE);
                            verifyMsgText.setVisibility(View.GONE);
                            finish();
                        }
                    })
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backDialog.dismiss();
                        }
                    })
                    .create();
        }
        backDialog.show();
    }

    public void cancelCountDown() {
        // With no timer yet this does nothing, and counting keeps its value; the resend text is
        // not changed here, which is why showErrorAndReset sets it itself.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            counting = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer when the screen is destroyed, so no further ticks or onFinish calls
        // update its views.
        cancelCountDown();
        super.onDestroy();
    }
}
