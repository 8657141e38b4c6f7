/*
 * An EditText that catches the back key before the input method sees it. It passes the key to the
 * listener set through setBackListener and consumes it, so neither the keyboard nor the activity
 * acts on it.
 */
package com.renvozo.library.account.login.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 在输入法处理前拦截返回键并回调监听器的输入框
 */
@SuppressLint("AppCompatCustomView")
public class AccountSdkLoginBackEditText extends EditText {

    private OnBackListener backListener;

    public AccountSdkLoginBackEditText(Context context) {
        super(context);
    }

    public AccountSdkLoginBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSdkLoginBackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the key code is checked, so the listener runs for both the press and the
            // release of back. Returning true stops the IME and later handlers from seeing either
            // event.
            backListener.onBack();
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public interface OnBackListener {
        void onBack();
    }
}
