package unnamed;

import android.text.TextUtils;

import com.renvozo.mtuploader.bean.MtUploadBean;

public class UploadBeanUtil {
    /**
     * The token cache key: one token serves the same app, file type and suffix; null without an
     * upload key.
     */
    public static String getKey(MtUploadBean bean) {
        if (TextUtils.isEmpty(bean.getUploadKey())) {
            return null;
        }
        // An explicit file type wins; otherwise it comes from the file. For example, key "k", type
        // "image" and suffix ".jpg" give "k_image_.jpg".
        String type = TextUtils.isEmpty(bean.getFileType()) ? UploadTokenUtil.getFileType(bean.getFile()) : bean.getFileType();
        return bean.getUploadKey() + "_" + type + "_" + bean.getSuffix();
    }
}
