/*
 * Holds the single process-wide SDK context: Builder collects collaborators and settings, build()
 * creates the instance once and starts a background init thread, and callers then read it through
 * getInstance(). The instance owns the settings, the shared store and the switch and session
 * configs built on that store, and answers switch queries by routing each Switcher to the local
 * SwitchStore or the cloud SwitchConfig. ConfigBundle, created lazily, holds the channels that
 * connect publishers and subscribers; the init thread links the switch store to its switch channel
 * and then hands the process id to the first published cleaner.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.Switcher;

import java.io.File;
import java.util.Map;

/**
 * Teemo上下文对象
 */
public class SdkContext implements Initializable {

    private final Context context;
    private final boolean otherProcess;
    private final boolean debugEnabled;
    private final TeemoSettings settings;
    private final SharedStore cloudStore;
    private final GidApi.GidProvider eventCallback;
    private final GidApi.GidListener eventSender;
    private final InfoProvider<Activity, PageInfo> activityCallbacks;
    private final RequestChannel<Callback2<PageInfo>> uploadRequests;
    private final RequestChannel<Callback2<PageInfo>> controlRequests;
    private final EventTrack eventTrack;
    private final SessionTracking sessionTracker;
    private final UploadConfig sessionConfig;
    private final SwitchProvider switchConfig;
    private final SwitchStore switchStore;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Created on the first getConfigBundle() call and then shared by every later call.
     */
    private ConfigBundle configBundle;

    /**
     * Set by initialize and never cleared, so getInstance() returns null until the first build().
     */
    @SuppressLint("StaticFieldLeak")
    private static SdkContext instance;

    /**
     * 初始化
     *
     * @param builder {@link Builder}
     * @return SDK Context 对象 {@link SdkContext}
     */
    private static SdkContext initialize(final Builder builder) {
        // A second build() returns the existing instance and ignores its Builder, including its
        // listener and settings.
        if (instance != null) {
            return instance;
        }
        // Assigned before the thread starts, so the init task and other callers already see the
        // instance through getInstance().
        instance = new SdkContext(builder);
        // the initialization work runs in a background thread
        Runnable initTask = new Runnable() {
            @Override
            public void run() {
                // The listener runs on the init thread, before the switch channel is linked and
                // before any cleaner is notified.
                if (builder.listener != null) {
                    builder.listener.onInit(instance);
                }
                SdkContext sdkContext = instance;
                ConfigBundle configBundle = sdkContext.getConfigBundle();
                // Gives the switch store the bundle's switch channel, so the store and publishers
                // of switch changes share one channel.
                sdkContext.switchStore.setChannel(configBundle.switchChannel);
                configBundle.notifyProcessId();
            }
        };
        // build() returns right after starting this thread and does not wait for the init task.
        new Thread(new InitializingTask(instance, initTask), "MtAnalytics-init").start();
        return instance;
    }

    /**
     * 上下文
     *
     * @return Context
     */
    public static SdkContext getInstance() {
        return instance;
    }

    private SdkContext(Builder builder) {
        this.context = builder.context;
        // Decided once at construction from the process name; true outside the app's own process,
        // where the collectors, gid refresh and uploads stay off.
        this.otherProcess = !CommonUtil.Companion.isMainProcess((Application) context.getApplicationContext());
        this.debugEnabled = builder.debugEnabled;
        this.settings = new TeemoSettings(builder.settings); // 获取配置信息
        this.cloudStore = new SharedStore(this); // 初始化私有存储
        this.eventCallback = builder.eventCallback;
        this.eventSender = builder.eventSender;
        this.activityCallbacks = builder.activityCallbacks;
        this.uploadRequests = builder.uploadRequests;
        this.controlRequests = builder.controlRequests;
        this.eventTrack = builder.eventTrack;
        this.sessionTracker = builder.sessionTracker;
        // The session config, switch config and switch store all read from cloudStore, so
        // cloudStore has to be created before them.
        this.sessionConfig = new SessionConfig(cloudStore);
        this.switchConfig = new SwitchConfig(cloudStore);
        // lifecycleEnabled becomes the default of the NETWORK switch when the store has no saved
        // switches.
        this.switchStore = new SwitchStore(cloudStore, builder.lifecycleEnabled);
        this.lifecycleCallbacks = LifecycleFactory.create(this);
    }

    /**
     * @return - SDK上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * Fixed at construction; LocationUtils and WifiCollector check it before querying or
     * registering with the system.
     */
    public boolean isOtherProcess() {
        return otherProcess;
    }

    /**
     * True when the Builder supplied a settings map, which makes TeemoSettings read from that map
     * instead of app resources.
     */
    public boolean hasExternalRoot() {
        return settings.settingsMap != null;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    // always off
    public boolean isOptionEnabled() {
        return false;
    }

    public String getAppKey() {
        return settings.appKey;
    }

    public String getRsaKey() {
        return settings.rsaKey;
    }

    public short getEtVersion() {
        return settings.etVersion;
    }

    public String getAppPassword() {
        return settings.appPassword;
    }

    public byte getPlatformId() {
        return 3;
    }

    @NonNull
    public SharedStore getCloudStore() {
        return cloudStore;
    }

    @NonNull
    public FileHelper getTeemoPrefsFile() {
        // Lives in the app's private directory named after sdkName, so it is available even
        // without external storage.
        File dir = context.getDir(TeemoConfig.sdkName, Context.MODE_PRIVATE);
        return new FileHelper(dir, "TeemoPrefs.mo");
    }

    @Nullable
    public FileHelper getCacheFile() {
        // sdkRoot is null when external storage was not mounted at class load, and then no helper
        // is returned.
        String rootDir = TeemoConfig.Paths.sdkRoot;
        if (rootDir == null) return null;
        // Named after the app key, e.g. key abc gives abc.mo under sdkRoot.
        return new FileHelper(new File(rootDir), settings.appKey + ".mo");
    }

    @Nullable
    public FileHelper getSharePrefsFile() {
        String rootDir = TeemoConfig.Paths.sdkRoot;
        if (rootDir == null) return null;
        return new FileHelper(new File(rootDir), "SharePrefs.mo");
    }

    @Nullable
    public FileHelper getLogFile() {
        String rootDir = TeemoConfig.Paths.sdkRoot;
        if (rootDir == null) return null;
        return new FileHelper(new File(rootDir), settings.appKey + ".log");
    }

    @Override
    public void initialize() {
        // Settings load first, then the shared store, then the switch store, which reads its saved
        // switches from that store.
        settings.initialize();
        cloudStore.initialize();
        switchStore.initialize();
    }

    @Override
    public boolean isInitialized() {
        // Ready only when all three parts report ready; the settings part also needs its keys and
        // a positive version.
        return settings.isInitialized()
                && cloudStore.isInitialized()
                && switchStore.isInitialized();
    }

    public boolean isSwitchOn(Switcher switcher) {
        // Switches that are not cloud-control-only come from the locally stored SwitchStore; the
        // rest come from the cloud SwitchConfig.
        if (!switcher.isCloudControlOnly()) {
            return switchStore.isEnabled(switcher);
        }
        if (switcher == Switcher.APP_LIST) {
            return getSwitchConfig().isAppListEnabled();
        } else if (switcher == Switcher.LOCATION) {
            return getSwitchConfig().isGpsEnabled();
        }
        // Any other cloud-only switch is reported off.
        return false;
    }

    //获取初始化配置(Gid信息)地址
    public String getRefreshGidUrl() {
        return settings.refreshGidUrl;
    }

    //上传数据的地址
    public String getUploadUrl() {
        return settings.uploadUrl;
    }

    //获取云控策略地址
    public String getCloudControlUrl() {
        // The app key replaces the template's placeholder, e.g. a template ending in app_key=%s
        // with key abc ends in app_key=abc; a null or empty template gives an empty string.
        return settings.cloudControlUrl == null || settings.cloudControlUrl.length() == 0 ? "" : String.format(settings.cloudControlUrl, getAppKey());
    }

    public String getEmergencyControlUrl() {
        // Same formatting rule as the cloud control URL.
        return settings.emergencyControlUrl == null || settings.emergencyControlUrl.length() == 0 ? "" : String.format(settings.emergencyControlUrl, getAppKey());
    }

    public InfoProvider<Activity, PageInfo> getActivityCallbacks() {
        return activityCallbacks;
    }

    public RequestChannel<Callback2<PageInfo>> getUploadRequests() {
        return uploadRequests;
    }

    public RequestChannel<Callback2<PageInfo>> getControlRequests() {
        return controlRequests;
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public SessionTracking getSessionTracker() {
        return sessionTracker;
    }

    public EventTrack getEventTrack() {
        return eventTrack;
    }

    public GidApi.GidProvider getEventCallback() {
        return eventCallback;
    }

    @Nullable
    public GidApi.GidListener getEventSender() {
        return eventSender;
    }

    public UploadConfig getSessionConfig() {
        return sessionConfig;
    }

    public SwitchProvider getSwitchConfig() {
        return switchConfig;
    }

    @WorkerThread
    public ConfigBundle getConfigBundle() {
        // The first call creates the bundle; every later call returns that same one.
        if (configBundle == null) {
            configBundle = new ConfigBundle();
        }
        return configBundle;
    }

    // Teemo Settings
    class TeemoSettings implements Initializable {

        /**
         * These stay null or zero until initialize() runs, and the SdkContext getters read them
         * directly.
         */
        private String appKey;
        private String appPassword;
        private String rsaKey;
        private short etVersion;
        private String refreshGidUrl;
        private String uploadUrl;
        private String cloudControlUrl;
        private String emergencyControlUrl;
        private String abUrl;

        private String abAesKey;
        private byte abAesVersion;

        /**
         * Null means values come from app resources; otherwise each value is read from this map by
         * key.
         */
        private final Map<String, String> settingsMap;

        TeemoSettings(Map<String, String> settings) {
            this.settingsMap = settings;
        }

        @Override
        public void initialize() {
            if (settingsMap == null) {
                Resources resources = context.getResources();
                appKey = resources.getString(R.string.teemo_app_key);
                appPassword = resources.getString(R.string.teemo_app_password);
                rsaKey = resources.getString(R.string.teemo_rsa_key);
                // The resource integer is narrowed to a short, and isInitialized requires it to be
                // above zero.
                etVersion = (short) resources.getInteger(R.integer.teemo_et_version);

                refreshGidUrl = "https://gid.analytics.example/refresh_gid";
                uploadUrl = "https://upload.analytics.example/plain";
                cloudControlUrl = "https://upload.analytics.example/control?app_key=%s";
                emergencyControlUrl = "https://upload.analytics.example/urgent_control?app_key=%s";
                abUrl = "https://ab.analytics.example/ab_allot";
                // The AB key and version are optional: when a resource is missing the exception is
                // swallowed, leaving null or zero for whatever was not read before the failure.
                try {
                    abAesKey = resources.getString(R.string.teemo_ab_aes_key);
                    abAesVersion = (byte) resources.getInteger(R.integer.teemo_ab_aes_version);
                } catch (Exception e) {
                    // ignore
                }
            } else {
                appKey = settingsMap.get("teemo_app_key");
                appPassword = settingsMap.get("teemo_app_password");
                rsaKey = settingsMap.get("teemo_rsa_key");
                // Short.parseShort throws NumberFormatException when the version key is missing or
                // not a number, so the map has to carry it.
                etVersion = Short.parseShort(settingsMap.get("teemo_et_version"));
                refreshGidUrl = settingsMap.get("teemo_url_gid_refresh");
                uploadUrl = settingsMap.get("teemo_url_upload");
                cloudControlUrl = settingsMap.get("teemo_url_cloud_control");
                emergencyControlUrl = settingsMap.get("teemo_url_emergency_cloud_control");
                abUrl = settingsMap.get("teemo_url_ab");
                abAesKey = settingsMap.get("teemo_ab_aes_key");
                String abAesVersionStr = settingsMap.get("teemo_ab_aes_version");
                // An absent or empty version leaves abAesVersion at zero instead of failing.
                if (abAesVersionStr != null && abAesVersionStr.length() > 0) {
                    abAesVersion = Byte.parseByte(abAesVersionStr);
                }
            }
            Logger2.debug("TeemoContext", "Start with AppKey:" + appKey);
        }

        @Override
        public boolean isInitialized() {
            // Empty strings count as missing, and a version of zero or below fails the check.
            return !TextUtils.isEmpty(appKey)
                    && !TextUtils.isEmpty(appPassword)
                    && !TextUtils.isEmpty(rsaKey)
                    && etVersion > 0;
        }
    }

    /**
     * Builder
     */
    public static class Builder {
        /**
         * Only the context is set by the constructor; every other field reaches SdkContext as null
         * or false when unset, except lifecycleEnabled, which starts as true.
         */
        final Context context;
        Map<String, String> settings;
        InfoProvider<Activity, PageInfo> activityCallbacks;
        RequestChannel<Callback2<PageInfo>> uploadRequests;
        RequestChannel<Callback2<PageInfo>> controlRequests;
        GidApi.GidProvider eventCallback;
        @Nullable
        GidApi.GidListener eventSender;
        EventTrack eventTrack;
        SessionTracking sessionTracker;
        boolean debugEnabled;
        /**
         * Passed to SwitchStore as the default for the NETWORK switch.
         */
        boolean lifecycleEnabled = true;
        InitCallback listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setActivityCallbacks(InfoProvider<Activity, PageInfo> activityCallbacks) {
            this.activityCallbacks = activityCallbacks;
            return this;
        }

        public Builder setUploadRequests(RequestChannel<Callback2<PageInfo>> uploadRequests) {
            this.uploadRequests = uploadRequests;
            return this;
        }

        public Builder setControlRequests(RequestChannel<Callback2<PageInfo>> controlRequests) {
            this.controlRequests = controlRequests;
            return this;
        }

        public Builder setEventCallback(GidApi.GidProvider eventCallback) {
            this.eventCallback = eventCallback;
            return this;
        }

        public Builder setEventSender(@Nullable GidApi.GidListener eventSender) {
            this.eventSender = eventSender;
            return this;
        }

        public Builder setEventTrack(EventTrack eventTrack) {
            this.eventTrack = eventTrack;
            return this;
        }

        public Builder setSessionTracker(SessionTracking sessionTracker) {
            this.sessionTracker = sessionTracker;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setListener(InitCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSettings(Map<String, String> settings) {
            this.settings = settings;
            return this;
        }

        public Builder setLifecycleEnabled(boolean enabled) {
            this.lifecycleEnabled = enabled;
            return this;
        }

        /**
         * Delegates to the one-time initialize, so the result can be an instance built earlier.
         */
        public SdkContext build() {
            return SdkContext.initialize(this);
        }
    }

    public interface InitCallback {
        void onInit(SdkContext context);
    }

    /**
     * Groups the typed channels that link publishers to subscribers: subscribe methods give the
     * subscriber a channel, and publish methods pass an item to that channel.
     */
    public static class ConfigBundle {
        private final Channel<Startable> appEventChannel = new TypedChannel<Startable>() {
        };
        private final Channel<TriggerListener> sdkEventChannel = new TypedChannel<TriggerListener>() {
        };
        private final Channel<Initializer> cleanerChannel = new TypedChannel<Initializer>() {
        };

        private final Channel<SwitchStore.SwitchObserver> switchChannel =
                new TypedChannel<SwitchStore.SwitchObserver>() {
                };

        public void subscribeAppEvents(Subscriber<Startable> subscriber) {
            subscriber.setChannel(appEventChannel);
        }

        public void subscribeSdkEvents(Subscriber<TriggerListener> subscriber) {
            subscriber.setChannel(sdkEventChannel);
        }

        public void publishAppEvent(Startable startable) {
            appEventChannel.publish(startable);
        }

        public void publishSdkEvent(TriggerListener listener) {
            sdkEventChannel.publish(listener);
        }

        public void publishCleaner(Initializer cleaner) {
            cleanerChannel.publish(cleaner);
        }

        public void publishSwitchChange(SwitchStore.SwitchObserver observer) {
            switchChannel.publish(observer);
        }

        private void notifyProcessId() {
            // With no cleaner published nothing happens; otherwise only the first cleaner receives
            // the current pid as a string.
            if (cleanerChannel.size() > 0) {
                Callback2<String> callback = new Callback2<>(String.valueOf(android.os.Process.myPid()));
                cleanerChannel.first().onProcessId(callback);
            }
        }
    }
}
