/*
 * Records the connected Wi-Fi network as a stored event. onProcessId checks that this is not
 * another process and that the WIFI switch is on, then registers a receiver for network state
 * changes once; each broadcast reads the current connection, keeps it only when it is complete,
 * has a usable BSSID and SSID, and differs from the last recorded BSSID, and posts an event insert
 * to the TaskScheduler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.Switcher;

public class WifiCollector implements SwitchStore.SwitchObserver, Initializer {
    private Context appContext;
    /**
     * 是否注册Wifi监听
     */
    private boolean registered = false;
    /**
     * 上一次活动的wifi
     */
    private WifiEntity lastWifi;

    /**
     * Wifi广播接收器
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 读取wifi信息
            readWifiInfo(context.getApplicationContext());
        }
    };

    public WifiCollector(@NonNull Context context) {
        // Keeps the application context, so the receiver is registered against the app rather than
        // a shorter-lived context.
        this.appContext = context.getApplicationContext();
    }

    /**
     * 按开关决定是否采集Wifi信息
     */
    private void collectIfEnabled() {
        // Collection only starts when isOtherProcess() is false; otherwise nothing is registered.
        if (SdkContext.getInstance().isOtherProcess()) return;
        // When the switch is off nothing is registered, and later switch changes are not checked
        // here.
        if (isWifiSwitchOn()) {
            registerReceiver();
        }
    }

    /**
     * @return - Wifi采集开关
     */
    private boolean isWifiSwitchOn() {
        return SdkContext.getInstance().isSwitchOn(Switcher.WIFI);
    }

    private synchronized void registerReceiver() {
        if (registered) return;
        // 监听系统wifi状态改变
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        appContext.registerReceiver(wifiReceiver, intentFilter);
        registered = true;
        Logger2.info("WifiCollector", "Start get wifi info.");
    }

    /**
     * 读取Wifi信息
     *
     * @param context - 应用上下文
     */
    private void readWifiInfo(Context context) {
        boolean hasPermission = UploadPolicy.hasPermission(context,
                "android.permission.ACCESS_WIFI_STATE");
        if (!hasPermission) return;

        WifiInfo wifiInfo = getWifiInfo(context);
        // Only a fully associated connection, with supplicant state COMPLETED, is recorded; any
        // other state is skipped.
        if (wifiInfo == null || wifiInfo.getSupplicantState() == null
                || wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
            return;
        }
        // 获取wifi地址
        String bssid = wifiInfo.getBSSID();
        // An empty or all-zero BSSID is treated as no real access point.
        if (TextUtils.isEmpty(bssid) || bssid.equalsIgnoreCase("00:00:00:00:00:00")) {
            // invalid bssid
            return;
        }

        // 获取wifi的ssid
        String name = wifiInfo.getSSID();
        // 空名字的Wifi当作无效值
        if (TextUtils.isEmpty(name)) return;
        // The same BSSID as last time means the same access point, so repeated broadcasts add no
        // duplicate events; a different BSSID with the same SSID is still recorded.
        if (lastWifi != null && TextUtils.equals(lastWifi.extra, bssid)) return;

        WifiEntity wifi = new WifiEntity();
        wifi.time = System.currentTimeMillis();
        wifi.extra = bssid;
        wifi.name = name;

        // lastWifi is set on this thread before the insert is posted, so the next broadcast
        // already sees it.
        lastWifi = wifi;
        reportWifiInfo(context, wifi);
    }

    /**
     * 上报Wifi信息
     *
     * @param context - 应用上下文
     * @param wifi    - Wifi信息
     */
    private void reportWifiInfo(final @NonNull Context context, final @NonNull WifiEntity wifi) {
        TaskScheduler.get().post(new Runnable() {
            @Override
            public void run() {
                // Stored as event type 3 from source 1 with only the SSID as a param; the BSSID
                // serves only for de-duplication.
                EventInfo eventInfo = new EventInfo.Builder()
                        .setTime(wifi.time)
                        .setEventType(3)
                        .setEventSource(1)
                        .setEventId("wifi_info")
                        .putParam("wifi_name", wifi.name)
                        .build();
                EventStore.insert(context, eventInfo);
            }
        });
    }

    /**
     * 获取当前Wifi连接信息
     *
     * @param context 上下文
     * @return WifiInfo
     */
    @SuppressLint("MissingPermission")
    @Nullable
    private static WifiInfo getWifiInfo(Context context) {
        if (null != context && null != context.getApplicationContext()) {
            Context appContext = context.getApplicationContext();
            Object wifi = appContext.getSystemService(Context.WIFI_SERVICE);
            if (null != wifi && wifi instanceof WifiManager) {
                WifiManager wiFiManager = (WifiManager) wifi;
                // Returns null unless Wi-Fi is enabled; an exception from getConnectionInfo is
                // printed and also yields null.
                if (wiFiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    try {
                        return wiFiManager.getConnectionInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    /**
     * listen to process id changes
     *
     * @param callback for receive feedback
     */
    @Override
    public void onProcessId(Callback2<String> callback) {
        collectIfEnabled();
    }
}
