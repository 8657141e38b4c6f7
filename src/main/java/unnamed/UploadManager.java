package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.mtuploader.GlobalConfig;
import com.renvozo.mtuploader.MtUploadService;
import com.renvozo.mtuploader.bean.MtTokenBean;
import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Runs uploads for the module named in initialize: each upload gets a token from UploadTokenUtil,
 * then a worker thread sends the file to the first channel of the token's order. A failed send is
 * tried again with the same token (through the token cache) up to the config's retry count.
 * Callbacks are keyed by the file's path and run on the main looper while the upload is pending.
 */
public class UploadManager {
    /**
     * Callbacks always run here, on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Keyed "module:path". An upload gets callbacks only while its own bean is the entry under its
     * key, so removing the entry stops them.
     */
    private static final Map<String, MtUploadBean> pending = new ConcurrentHashMap<>();
    /**
     * setThreadCount replaces this pool. Sends queued before the call stay on the earlier pool.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);
    private static String module;

    public static void initialize(String moduleName) {
        module = moduleName;
    }

    /** Forgets the pending uploads; their callbacks stop. */
    public static void reset() {
        pending.clear();
    }

    /** Debug mode logs and asks the staging token server. */
    public static void setDebug(boolean debug) {
        UploadLog.debug = debug;
        UploadTokenUtil.setPreStrategy(debug);
    }

    public static void setThreadCount(int count) {
        executor = Executors.newFixedThreadPool(count);
    }

    public static void setConfig(GlobalConfig config) {
        MtUploadService.setConfig(config);
    }

    public static boolean isPending(String moduleName, String path) {
        return pending.containsKey(moduleName + ":" + path);
    }

    public static void cancel(String moduleName, String path) {
        MtUploadBean bean = pending.remove(moduleName + ":" + path);
        if (bean != null && bean.getMtUploader() != null) {
            bean.getMtUploader().cancel();
        }
    }

    public static void upload(MtUploadBean bean) {
        // The key uses the module from initialize, so initialize must run first. Without it the
        // key starts with "null".
        bean.setUploadKey(module);
        // The bean goes in before any post, because post delivers only to the pending bean. A
        // second upload of the same path replaces this entry, and the earlier bean's callbacks
        // then stop.
        pending.put(key(bean), bean);
        post(bean, false, cb -> cb.onUploadStart(bean.getFile()));
        requestToken(bean);
    }

    private static void requestToken(MtUploadBean bean) {
        UploadTokenUtil.requestToken(bean, bean.getRequestTokenBean(), (code, message, token) -> {
            if (token != null) {
                // The send blocks until the file is sent, so it runs on the pool rather than on
                // the token callback's thread.
                executor.execute(() -> send(bean, token));
            } else if (code == 0 && bean.getGetTokenFailCount() < MtUploadService.a().getTokenRetryCount()) {
                // no answer from the token server: ask again
                bean.setGetTokenFailCount(bean.getGetTokenFailCount() + 1);
                requestToken(bean);
            } else {
                // Reached on a non-zero code, or once the token retries are used up. This is the
                // last callback and ends the upload.
                post(bean, true, cb -> cb.onGetTokenError(bean.getFile(), code, message));
            }
        });
    }

    private static void send(MtUploadBean bean, MtTokenBean token) {
        String path = bean.getFile();
        // Only the first entry of the order picks the channel, so the order must not be empty. Any
        // entry other than TYPE_QINIU sends to mtyun.
        MtTokenItem item = MtTokenBean.TYPE_QINIU.equals(token.getOrder().get(0)) ? token.getQiniu() : token.getMtyun();
        MtUploader uploader = new MtUploader();
        bean.setMtUploader(uploader);
        try {
            String response = uploader.upload(bean, item,
                    (done, total) -> post(bean, false, cb -> cb.onUploadProgress(path, (int) (done * 100 / total))));
            post(bean, true, cb -> cb.onUploadSuccess(path, response));
        } catch (IOException e) {
            // A cancelled or replaced upload stops here, with neither a retry nor a failure
            // callback.
            if (pending.get(key(bean)) != bean) {
                return;
            }
            if (bean.getFailCount() < MtUploadService.a().getUploadRetryCount()) {
                bean.setFailCount(bean.getFailCount() + 1);
                post(bean, false, cb -> cb.onUploadRetry(path, bean.getFailCount()));
                // The token is cached so the next requestToken hands back the same token instead
                // of asking the server again.
                UploadTokenUtil.cacheToken(bean, token);
                requestToken(bean);
            } else {
                // -1 stands in for a code, since an IO failure carries none from the server.
                post(bean, true, cb -> cb.onUploadFail(path, -1, e.getMessage()));
            }
        }
    }

    /** Calls back on the main looper if the upload is still pending; a last callback ends it. */
    private static void post(MtUploadBean bean, boolean last, Consumer<UploadListener> call) {
        String key = key(bean);
        MAIN.post(() -> {
            // The check runs when the callback runs, so a cancel between posting and running drops
            // it. The two-argument remove ends only this bean, so a newer upload of the same path
            // keeps its entry.
            if (last ? pending.remove(key, bean) : pending.get(key) == bean) {
                call.accept(bean.getCallback());
            }
        });
    }

    private static String key(MtUploadBean bean) {
        // Must match the moduleName + ":" + path built by isPending and cancel.
        return bean.getUploadKey() + ":" + bean.getFile();
    }
}
