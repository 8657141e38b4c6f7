/*
 * Static helpers that read display settings from an AccountSdkLoginDataBean, check email syntax,
 * tint an EditText cursor and dismiss the soft keyboard. Each method stands alone, with no shared
 * state and no required call order. The bean getters fall back to an empty string or 0 when the
 * bean is null or the field is unset.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.account.bean.AccountSdkLoginDataBean;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class AccountUiUtils {

    /**
     * Returns "" for a null bean and for a null or empty title, so callers never receive null.
     */
    public static String getLoginTitle(AccountSdkLoginDataBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
            return bean.getTitle();
        }
        return "";
    }

    /**
     * A null bean counts as not type 1, so it returns true.
     */
    public static boolean isNotDefaultType(AccountSdkLoginDataBean bean) {
        return bean == null || bean.getType() != 1;
    }

    /**
     * A stored 0 and a null bean both yield 0, so callers cannot tell an unset color from an
     * explicit 0.
     */
    public static int getTickColor(AccountSdkLoginDataBean bean) {
        if (bean != null && bean.getTickColor() != 0) {
            return bean.getTickColor();
        }
        return 0;
    }

    public static int getCursorColor(AccountSdkLoginDataBean bean) {
        if (bean != null && bean.getCursorColor() != 0) {
            return bean.getCursorColor();
        }
        return 0;
    }

    //  // 验证email合法性
    public static boolean isValidEmail(String email) {
        String emailRegex = "^[0-9a-z][_.0-9a-z-]{0,31}@([0-9a-z][0-9a-z-]{0,30}[0-9a-z]\\.){1,3}[a-z]{2,4}$";
        return Pattern.compile(emailRegex, Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    /**
     * Any failure, such as a renamed private field or a null editor, is swallowed, and the cursor
     * keeps its default look.
     */
    public static void setCursorColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes = TextView.class
                    .getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);

            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);

            // Both array slots get their own drawable from the same resource, each with the same
            // SRC_IN filter.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 关闭软键盘
     *
     * @param activity activity
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        if (inputManager != null && inputManager.isActive()) {
            // The focused view and its window token are both checked, because
            // hideSoftInputFromWindow needs a token from an attached view.
            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
