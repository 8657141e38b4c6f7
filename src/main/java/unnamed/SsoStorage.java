/*
 * Saves this app's SSO bean as a signed object file, and reads and verifies the file written under
 * another package's path. Saving signs the access token plus the client id on a background
 * executor before writing. Loading recomputes that signature and rejects the bean on any mismatch.
 * File paths come from templates filled with a package name.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.account.sso.AccountSSOBean;

public class SsoStorage {
    /**
     * The templates are resolved once, at class load, against the external storage root. %1$s
     * takes the package name, giving for example Android/data/com.example.app/files/webH5/uuid.
     */
    public static final String uuidPathFormat = Environment
            .getExternalStorageDirectory() + "/Android/data/%1$s/files/webH5/uuid";

    public static final String dirPathFormat = Environment
            .getExternalStorageDirectory() + "/Android/data/%1$s/files/webH5";

    public static boolean saveSsoBean(final AccountSSOBean bean) {
        // A null bean or an empty access token returns false and writes nothing.
        if (bean != null && !TextUtils.isEmpty(bean.getAccess_token())) {
            ExecutorUtil.execute2(new Runnable() {
                @Override
                public void run() {
                    String access_token = bean.getAccess_token();
                    String client_id = bean.getClient_id();
                    String sig = SignatureUtils.sign(access_token+client_id);
                    bean.setSig(sig);

                    FileCheckUtil.createDirectory(getSsoDirPath(AppContext.getContext().getPackageName()));
                    FileCheckUtil.saveObject(bean, getUuidFilePath(AppContext.getContext().getPackageName()));
                }
            });
            // true only means the write was queued. The write may not have happened yet, and a
            // later failure is not reported.
            return true;
        }
        return false;
    }

    public static AccountSSOBean loadSsoBean(String pkgName) {
        String uuidPath = getUuidFilePath(pkgName);
        if (FileCheckUtil.exists(uuidPath)) {
            try {
                AccountSSOBean ssoBean = (AccountSSOBean) FileCheckUtil.readObject(uuidPath);

                if (ssoBean == null) {
                    return null;
                }

                try {
                    String access_token = ssoBean.getAccess_token();
                    String client_id = ssoBean.getClient_id();
                    // The concatenation matches saveSsoBean, so a null client id becomes the text
                    // null on both sides. A null access token throws here, and the exception is
                    // caught, giving null.
                    StringBuilder sb = new StringBuilder(access_token);
                    sb.append(client_id);

                    if (TextUtils.isEmpty(ssoBean.getSig())) {
                        return null;
                    }

                    if (!ssoBean.getSig().equals(SignatureUtils.sign(sb.toString()))) {
                        return null;
                    }

                    return ssoBean;
                }catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void clearSsoCache(){
        ExecutorUtil.execute2(new Runnable() {
            @Override
            public void run() {
                // Deletion also runs asynchronously, and it removes only this app's own file.
                FileCheckUtil.deleteFile(getUuidFilePath(AppContext.getContext().getPackageName()));
            }
        });
    }

    public static String getUuidFilePath(String packageName) {
        return String.format(uuidPathFormat, packageName);
    }

    public static String getSsoDirPath(String packageName) {
        return String.format(dirPathFormat, packageName);
    }
}
