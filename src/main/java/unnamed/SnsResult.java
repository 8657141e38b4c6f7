/*
 * Immutable pair of a platform result code and its message. fromCode picks a localized string for
 * a code, and getResultStr returns the same message as getMessage.
 */
package unnamed;

import android.content.Context;

/**
 * A platform's result: 0 success, -1001 started, -1002 login again, -1003 login first, -1004 bad
 * parameters, -1005 connection error, -1006 failure (also "app not installed"), -1008 cancelled,
 * -1011 share failed.
 */
public class SnsResult {
    private final int code;
    private final String message;

    public SnsResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getResultStr() {
        return message;
    }

    public static SnsResult fromCode(Context context, int code) {
        int id;
        // Codes without a case fall to share_error_unknow; fromCode(context, -1006) keeps code
        // -1006 and uses the unknown-error text.
        switch (code) {
            case 0: id = ShareResourceIds.ShareStringIds.share_success; break;
            case -1001: id = ShareResourceIds.ShareStringIds.share_sending; break;
            case -1002: id = ShareResourceIds.ShareStringIds.login_again; break;
            case -1003: id = ShareResourceIds.ShareStringIds.login_first; break;
            case -1004: id = ShareResourceIds.ShareStringIds.share_error_params; break;
            case -1005: id = ShareResourceIds.ShareStringIds.share_error_connect; break;
            case -1008: id = ShareResourceIds.ShareStringIds.share_cancel; break;
            case -1011: id = ShareResourceIds.ShareStringIds.share_fail; break;
            default: id = ShareResourceIds.ShareStringIds.share_error_unknow; break;
        }
        // The message is resolved from the given context when the result is built, so it uses that
        // context's resources and does not change afterwards.
        return new SnsResult(code, context.getString(id));
    }
}
