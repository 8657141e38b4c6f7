/*
 * Landscape screen where the user enters a phone number to bind. A successful SMS code request
 * hands that number on to the verification screen. start passes platform and login data as extras,
 * which onCreate reads before wiring the views. Tapping send checks the number locally, shows a
 * loading dialog and posts the SMS request. Each response outcome goes through onSmsRequestFailed
 * or onSmsRequestSucceeded. Both run on the UI thread and dismiss the dialog, then either show a
 * message or open the verify screen with the same phone, platform and login data and close this
 * one.
 */
package com.renvozo.library.account.landscape.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.renvozo.library.account.bean.AccountSdkSmsVerifyBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.renvozo.wide.R;
import unnamed.StringCallback;
import unnamed.HttpClient;
import unnamed.ApiRequest;
import unnamed.JsonUtil;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.ApiConstants;

public class AccountSdkBindPhoneActivity extends BaseAccountSdkActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView sendButton;
    public ImageView clearButton;
    public EditText phoneEdit;

    public TextView titleView;
    public TextView messageView;

    private LoadingDialog loadingDialog;

    /**
     * Not used on this screen except to pass on to the verify screen together with platform.
     */
    private String loginData;
    private String platform;

    /**
     * The extra keys must match those read in readIntentExtras.
     */
    public static void start(Activity activity, String platform, String loginData) {
        Intent intent = new Intent(activity, AccountSdkBindPhoneActivity.class);
        intent.putExtra("loginData", loginData);
        intent.putExtra("platform", platform);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_landscape_bindphone_activity);
        readIntentExtras();
        initViews();
    }

    public void readIntentExtras() {
        loginData = getIntent().getStringExtra("loginData");
        platform = getIntent().getStringExtra("platform");
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_login_title);
        messageView = (TextView) findViewById(R.id.tv_login_msg);
        backButton = (ImageView) findViewById(R.id.iv_login_back);
        sendButton = (TextView) findViewById(R.id.tv_login_send);
        clearButton = (ImageView) findViewById(R.id.iv_login_clear);
        phoneEdit = (EditText) findViewById(R.id.et_login_phone);
        // Digit-only input and the 11-character limit match the length check in onClick.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Any edit hides the previous error and resets the text colour. The clear button
                // shows only while there is text.
                messageView.setVisibility(View.GONE);
                phoneEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));
                if (!TextUtils.isEmpty(charSequence)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_login_back) {
            finish();
        } else if (id == R.id.iv_login_clear) {
            phoneEdit.setText("");
        } else if (id == R.id.tv_login_send) {
            String phone = phoneEdit.getText().toString();
            // Only an 11-character number starting with 1 is sent, so 10000000000 passes. A
            // 10-digit entry gets the format message, and an empty field gets its own message.
            if (!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length() == 11) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The dialog is shown before the request; both callback paths dismiss it.
                    showLoading();
                    requestSmsVerify(phone);
                } else {
                    showMessage(getString(R.string.accountsdk_error_network));
                }
            } else {
                if (TextUtils.isEmpty(phone)) {
                    showMessage(getString(R.string.accountsdk_login_phone_landscape_null));
                } else {
                    showMessage(getString(R.string.accountsdk_login_phone_landscape_content));
                }
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must run on the UI thread, as it
     * does from onClick and the runOnUiThread runnables. The message hides itself after 2000 ms.
     */
    public void showMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messageView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // Built once and reused; back can cancel it, but tapping outside cannot.
            loadingDialog = new LoadingDialog.Builder(this).setCanceledOnTouchOutside(false).setCancelable(true).create();
        }
        loadingDialog.show();
    }

    private void requestSmsVerify(final String phone) {
        ApiRequest request = new ApiRequest();
        request.setUrl(AccountSdk.getWebBaseUrl() + ApiConstants.loginVerifyCodePath);
        // Request fields go on top of the common defaults: country code 86, the number and the
        // bind_phone type. ignore_already_registered is added only when AccountSdk.isExtraFlag()
        // is set.
        HashMap<String, String> parames = ApiConstants.getDefaultCommonParams();
        parames.put("phone_cc", "86");
        parames.put("phone", phone);
        parames.put("type", "bind_phone");
        if (AccountSdk.isExtraFlag()) {
            parames.put("ignore_already_registered", "1");
        }
        parames.put("scene_type", "horizon");
        ApiConstants.addSignedParams(request, false, "", parames);
        request.addHeader("Access-Token", "");
        HttpClient.getInstance().enqueue(request, new StringCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> header, String json) {
                // A non-200 status, or a missing meta or one with non-zero code and empty msg, is
                // reported to the user the same way as a timeout.
                if (statusCode == 200) {
                    AccountSdkLog.debug("requestSmsVerify:" + json);
                    try {
                        AccountSdkSmsVerifyBean responseBean = JsonUtil.fromJson(json, AccountSdkSmsVerifyBean.class);
                        if (responseBean != null) {
                            AccountSdkSmsVerifyBean.MetaBean meta = responseBean.getMeta();
                            // Code 0 is success; a non-zero code with a message shows the server's
                            // text.
                            if (meta != null && meta.getCode() == 0) {
                                onSmsRequestSucceeded(phone);
                            } else if (meta != null && !TextUtils.isEmpty(meta.getMsg())) {
                                onSmsRequestFailed(meta.getMsg());
                            } else {
                                onSmsRequestFailed(getString(R.string.accountsdk_login_time_out));
                            }
                        } else {
                            onSmsRequestFailed(getString(R.string.accountsdk_login_time_out));
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        onSmsRequestFailed(getString(R.string.accountsdk_login_time_out));
                    }
                } else {
                    onSmsRequestFailed(getString(R.string.accountsdk_login_time_out));
                }
            }

            @Override
            public void onFailure3(ApiRequest httpRequest, Exception e) {
                AccountSdkLog.debug("requestSmsVerify:onException " + e.toString());
                onSmsRequestFailed(getString(R.string.accountsdk_login_time_out));
            }
        });
    }

    public void onSmsRequestFailed(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Non-null here because onClick always calls showLoading before requestSmsVerify.
                loadingDialog.dismiss();
                showMessage(message);
            }
        });
    }

    public void onSmsRequestSucceeded(final String phone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                // finish follows the launch, so pressing back on the verify screen does not return
                // to this one.
                AccountSdkBindPhoneVerifyActivity.start2(AccountSdkBindPhoneActivity.this, phone, platform, loginData);
                finish();
            }
        });
    }
}
