/*
 * Keeps the device gid in the cloud store and refreshes it from a server in the background.
 * refresh applies process, upload-policy, version, in-progress and ten-second throttle checks,
 * then posts a new instance's updateTask. update runs prepare, needsUpdate and postRequest in that
 * order, because the check reads the infos that prepare loads. Results go through saveInfo, which
 * writes the store, drops the weak cache and notifies the listener. isUpdating, lastUpdateTime and
 * the cached GidInfo are static and shared by all instances.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class GidUpdater {
    private final SdkContext config;

    // 获取Gid的状态
    private GidInfo storedInfo;
    private GidInfo currentInfo;

    /**
     * Number of retries allowed when the server returns status 100. prepare resets it to 1, so
     * each update run gets one extra request.
     */
    private int retryCount = 1;

    /**
     * lastUpdateTime is stamped at both start and finish, so refresh's ten-second throttle counts
     * from the end of the last run. isUpdating blocks new posts while the run is in progress.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            Logger2.info("GidHelper", "Gid updater started with LAST_ACTIVE_TIME:" + lastUpdateTime);
            isUpdating = true;
            lastUpdateTime = System.currentTimeMillis();

            update();

            isUpdating = false;
            lastUpdateTime = System.currentTimeMillis();
        }
    };

    private static final GidApi.GidProvider provider = new GidApi.GidProvider() {
        @Override
        public GidApi.GidResult getGidInfo(SdkContext context, boolean needsUpdate) {
            // A refresh is requested only when the caller asks for one and the context has debug
            // enabled.
            return GidUpdater.getGidInfo(context, needsUpdate && context.isDebugEnabled());
        }
    };

    private static boolean isUpdating = false;
    private static long lastUpdateTime = 0L;

    /**
     * Held weakly, so loadCachedInfo rereads the store once the referent is collected, and
     * saveInfo nulls it so the next read sees the value just written.
     */
    private static WeakReference<GidInfo> sCachedGidInfo;
    private static String sAdsId;

    public static GidApi.GidProvider getProvider() {
        return provider;
    }

    static String getAdsId() {
        return sAdsId;
    }

    private GidUpdater(@NonNull SdkContext config) {
        this.config = config;
    }

    /**
     * Returns the cached or stored info immediately. A requested refresh runs later on the
     * scheduler, so the returned value never reflects it.
     */
    public static GidInfo getGidInfo(SdkContext context, boolean needsUpdate) {
        GidInfo info = loadCachedInfo(context);

        if (needsUpdate) {
            refresh(context);
        }

        return info;
    }

    public static void refresh(SdkContext context) {
        if (context.isOtherProcess()) {
            return;
        }
        if (!UploadPolicy.isAllowed(context, "GidHelper")) {
            return;
        }

        GidInfo info = loadCachedInfo(context);
        if (info.getVersion() > 1) {
            Logger2.debug("GidHelper", "Cancel refresh current version(%s) less than local(%s).", 1, info.getVersion());
            return;
        }

        if (isUpdating) {
            return;
        }
        // With lastUpdateTime 4000 ms ago the call returns; at 10000 ms or more a task is posted.
        // Setting the time here also drops repeated calls made before the task starts.
        if (System.currentTimeMillis() - lastUpdateTime < 10000L) {
            return;
        }

        lastUpdateTime = System.currentTimeMillis();
        TaskScheduler.get().post(new GidUpdater(context).updateTask);
    }

    @NonNull
    private static GidInfo loadCachedInfo(SdkContext context) {
        WeakReference<GidInfo> ref = sCachedGidInfo;
        if (ref != null) {
            GidInfo cached = ref.get();
            if (cached != null) {
                return cached;
            }
        }

        SharedStore store = context.getCloudStore();
        String gid_info = store.getString(PrefKeys.GID_INFO);
        GidInfo info = new GidInfo(gid_info);

        sCachedGidInfo = new WeakReference<>(info);
        return info;
    }

    private boolean prepare() {
        // 初始化Gid的状态
        storedInfo = loadCachedInfo(config);
        // Built from the config rather than the store, so it can be compared with the stored info
        // and sent in the request.
        currentInfo = new GidInfo(config);

        // 重置重试次数
        retryCount = 1;

        return true;
    }

    boolean needsUpdate() {
        final SdkContext context = getConfig();

        Logger2.debug("GidHelper", "Check: started with ads:" + getAdsId());
        GidInfo stored = getStoredInfo();

        // 没有存有Gid，那么需要更新
        if (TextUtils.isEmpty(stored.getGid())) {
            Logger2.debug("GidHelper", "Check: not find!");
            return true;
        }

        // Gid 超过24过小时需要更新
        long delta = (context.hasExternalRoot() ? 5 * 60 * 1000 : 24L * 60 * 60 * 1000);
        long updateAt = stored.getUpdateAt();
        if (System.currentTimeMillis() - updateAt > delta) {
            Logger2.debug("GidHelper", "Check: timed out!");
            return true;
        }

        // 本地设备Id发生变化，需要更新
        if (GidRequest.isDeviceChanged(getCurrentInfo(), stored)) {
            Logger2.debug("GidHelper", "Check: device changed!");
            return true;
        }

        return false;
    }

    SdkContext getConfig() {
        return config;
    }

    GidInfo getCurrentInfo() {
        return currentInfo;
    }

    GidInfo getStoredInfo() {
        return storedInfo;
    }

    private boolean postRequest() {
        Logger2.debug("GidHelper", "Post: started.");
        final SdkContext context = this.config;

        final GidRequest request = new GidRequest(config, currentInfo, storedInfo);
        byte[] requestData = request.buildRequestData();
        // true means stop. Only false makes update rerun the task, so build, HTTP and parse
        // failures end the run without a retry.
        if (requestData == null || requestData.length == 0) {
            Logger2.debug("GidHelper", "Post: failed build request data.");
            return true;
        }

        Logger2.info("GidHelper", "Post: request data len:" + requestData.length);

        String url = context.getRefreshGidUrl();
        HttpClient.HttpResponse response = HttpClientFactory.create(url).post(url, requestData);
        byte[] responseData = response.getBody();
        if (responseData == null) {
            Logger2.debug("GidHelper", "Post: http response data is null. code:" + response.getStatusCode());
            return true;
        }
        Logger2.info("GidHelper", "Post: http response code:" + response.getStatusCode());

        GidInfo info = request.parseResponse(responseData);
        if (info == null) {
            Logger2.debug("GidHelper", "Post: http response data parse error.");
            return true;
        }

        int status = info.getStatus();
        Logger2.info("GidHelper", "Post: http response gid status:" + status);
        switch (status) {
            case 1:
            case 2:
                saveInfo(info);
                Logger2.info("GidHelper", "Post: updated local info:" + info.toString());
                break;
            // Retries by recursion: retryCount 1 drops to 0 and posts again, and a second 100
            // drops it to -1 and stops.
            case 100:
                --retryCount;
                if (retryCount >= 0) {
                    Logger2.debug("GidHelper", "Post: server error, try again with count:" + retryCount);
                    return postRequest();
                }
                Logger2.debug("GidHelper", "Post: server error, do stop.");
                break;
            // Clears the stored gid, notifies the listener with null and returns false, so update
            // reruns the whole task, where needsUpdate then finds no gid.
            case 202:
                saveInfo(null);
                Logger2.debug("GidHelper", "Post: cleared local info and try again.");
                return false;
            default:
                Logger2.debug("GidHelper", "Post: other error, do self~~");
                break;
        }

        return true;
    }

    private void saveInfo(@Nullable GidInfo info) {
        String data = null;
        if (info != null) {
            data = info.encode();
        }

        SharedStore store = config.getCloudStore();
        store.putString(PrefKeys.GID_INFO, data);
        sCachedGidInfo = null;

        GidApi.GidListener dispatcher = config.getEventSender();
        if (dispatcher != null) {
            dispatcher.onGidChanged(info);
        }
    }

    private void update() {

        if (!prepare()) {
            Logger2.debug("GidHelper", "Gid prepare Failed.");
            return;
        }

        if (!needsUpdate()) {
            Logger2.debug("GidHelper", "Gid need not update on check.");
            return;
        }

        // Reruns updateTask on this thread. The rerun re-enters prepare, which resets retryCount,
        // and the nested run sets isUpdating to false when it finishes.
        if (!postRequest()) {
            Logger2.debug("GidHelper", "Gid update Failed! try the second refresh.");
            updateTask.run();
        } else {
            Logger2.debug("GidHelper", "Gid update completed.");
        }
    }
}
