/*
 * Core used for a debug signature. It turns on debug mode in the SdkContext. Once the context
 * reports it is initialised, it fills missing device identifiers into the cloud store and
 * registers its cleaners, app-event starters, SDK-event publishers and subscribers with the
 * context's ConfigBundle. It also wraps the caller's OnStateChangedListener in a GidListener that
 * fires only on changes, and passes upload results on to an OnEventListener.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import unnamed.DeviceUtils.DeviceIdUtil;
import unnamed.DeviceUtils.NetworkUtil;

final class FullAnalytics extends AnalyticsCore implements UploadCallback {
    private OnEventListener listener;

    FullAnalytics(Analytics.Builder builder) {
        super(builder);
    }

    @Override
    void configure(SdkContext.Builder builder) {
        builder.setDebugEnabled(true);
    }

    @Override
    void onCoreReady(SdkContext core) {
    }

    @Override
    protected boolean isDebug() {
        return true;
    }

    @Override
    public void onInit(SdkContext core) {
        // Runs before any of the registrations below.
        fillDefaults(core);
        super.onInit(core);

        Context context = core.getContext();
        SdkContext.ConfigBundle bundle = core.getConfigBundle();
        bundle.publishCleaner(new UploadTrigger());
        // One GidTrigger is registered in two roles, through its Initializer and Startable views;
        // the casts choose which publish overload receives it, and the same pattern is used for
        // the wifi, session and storage monitors.
        GidTrigger gidTrigger = new GidTrigger();
        bundle.publishCleaner((Initializer) gidTrigger);
        bundle.publishAppEvent((Startable) gidTrigger);
        bundle.publishAppEvent(new AnalyticsMigrationHelper());

        bundle.publishCleaner(new EventCleaner());
        bundle.publishSdkEvent(new EventUploader(this));
        bundle.publishCleaner(new SdkEventBridge());

        // SwitchStorage both listens to SDK events and publishes its switch-change source; the
        // context's event track and session tracker are subscribed as well.
        SwitchStorage switchStorage = new SwitchStorage(core.getContext());
        bundle.subscribeSdkEvents(switchStorage);
        bundle.publishSwitchChange(switchStorage.getSwitchChange());
        bundle.subscribeSdkEvents(core.getEventTrack());
        bundle.subscribeSdkEvents(core.getSessionTracker());

        WifiCollector wifiCollector = new WifiCollector(context);
        bundle.publishCleaner((Initializer) wifiCollector);
        bundle.publishSwitchChange(wifiCollector);

        SessionMonitor sessionMonitor = new SessionMonitor();
        bundle.publishCleaner((Initializer) sessionMonitor);
        bundle.publishAppEvent((Startable) sessionMonitor);

        StorageMonitor storageMonitor = new StorageMonitor();
        bundle.publishCleaner((Initializer) storageMonitor);
        bundle.publishAppEvent((Startable) storageMonitor);
        Logger2.log("SetupMainClient", "On initialized done!");
    }

    private void fillDefaults(SdkContext core) {
        SharedStore store = core.getCloudStore();
        Context context = core.getContext();
        // Only the main process fills the identifiers; other processes leave the store unchanged.
        if (core.isOtherProcess()) {
            return;
        }

        // Each identifier is written only when the stored value is null or empty, so once stored
        // it is reused on later runs.
        if (TextUtils.isEmpty((String) store.get(PrefKeys.IMEI))) {
            store.put(PrefKeys.IMEI, DeviceIdUtil.getDeviceId2(context, ""));
        }

        if (TextUtils.isEmpty((String) store.get(PrefKeys.ICC_ID))) {
            store.put(PrefKeys.ICC_ID, DeviceIdUtil.getSimSerial(context, ""));
        }

        if (TextUtils.isEmpty((String) store.get(PrefKeys.ANDROID_ID))) {
            store.put(PrefKeys.ANDROID_ID, DeviceIdUtil.getAndroidId(context, ""));
        }

        if (TextUtils.isEmpty((String) store.get(PrefKeys.MAC))) {
            store.put(PrefKeys.MAC, NetworkUtil.getWifiMacAddress(context, ""));
        }
    }

    @Override
    GidApi.GidListener createStateListener(@Nullable OnStateChangedListener listener) {
        // With no listener, no GidListener is passed to the SdkContext.
        return listener == null ? null : new StateObserver(listener);
    }

    @Override
    public void onUploaded(long elapsedMs, @NonNull HttpClient.HttpResponse result) {
        if (listener != null) {
            // Maps the response to onEvent: the status code, the body as a String in the platform
            // default charset, the elapsed ms, whether the status is 200, and the body length (0
            // when there is no body).
            listener.onEvent(result.getStatusCode(), result.getBody() == null ? null : new String(result.getBody()),
                    elapsedMs, result.getStatusCode() == 200, result.getBody() == null ? 0 : result.getBody().length);
        }
    }

    /**
     * Remembers the last gid and status and calls the listener only when either one differs, so
     * repeated identical results are reported once. A null result counts as gid null with status
     * 0; since lastValue starts as null and lastCode as 0, a first result that is null is not
     * reported.
     */
    static class StateObserver implements GidApi.GidListener {
        @NonNull
        private final OnStateChangedListener listener;
        private String lastValue;
        private int lastCode;

        /**
         * @param listener don't be null.
         */
        StateObserver(@NonNull OnStateChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onGidChanged(GidApi.GidResult result) {
            String value = result == null ? null : result.getGid();
            int code = result == null ? 0 : result.getStatus();
            if (!StringUtil.isEqual(lastValue, value) || lastCode != code) {
                lastValue = value;
                lastCode = code;
                listener.onStateChanged(value, code);
            }
        }
    }
}
