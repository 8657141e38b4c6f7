/*
 * Wraps a native encoding call so callers get null, rather than an exception, when the input is
 * empty or encoding fails.
 */
package unnamed;

import android.text.TextUtils;

import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.secret.MtSecret;

/**
 * 加密工具类：明文加密成密文的操作等。
 */
public class SecretEncoder {

    /**
     * @param res  原内容
     * @param isVirtualMobile 传给MtSecret.ToolMtEncode的标志
     * @return 编码结果，原内容为空或编码失败时返回null
     */
    public static String encrypt(String res, boolean isVirtualMobile) {
        if (!TextUtils.isEmpty(res)) {
            try {
                return MtSecret.ToolMtEncode(res, isVirtualMobile);
            } catch (Exception e) {
                // Only the exception text is logged, not the input.
                AccountSdkLog.error(e.toString());
            }
        }
        return null;
    }

}
