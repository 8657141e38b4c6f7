/*
 * Input filter that caps a field at maxLength characters and shows a toast whenever an edit is cut
 * short.
 */
package unnamed;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public class PasswordLengthFilter implements InputFilter {
    private int maxLength;

    private Activity activity;

    public PasswordLengthFilter(Activity activity, int maxLength) {
        this.maxLength = maxLength;
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // keep is how many new characters still fit: maxLength minus the length of the text that
        // survives the replacement. For example, with maxLength 16, 14 existing characters and a
        // 5-character paste that replaces nothing, keep is 2. The toast shows and only the first 2
        // pasted characters are kept.
        int keep = maxLength - (dest.length() - (dend - dstart));

        if (keep < end - start) {
            Toast.makeText(activity, activity.getResources().getString(R.string.accountsdk_login_password_maxlength_error), Toast.LENGTH_SHORT).show();
        }
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null;
        } else {
            return source.subSequence(start, start + keep);
        }
    }
}
