/*
 * Shared base for the debug and release cores. Its constructor applies the log levels, can load
 * key/value settings from an XML file, builds an SdkContext from a fixed set of collaborators plus
 * subclass hooks, and then wires the result into the application. The configure hook runs before
 * build() and onCoreReady runs after it, so a subclass can change the builder and then see the
 * built context. Public calls delegate to that context: the device id comes from the event
 * callback's gid info, the channel is written to EventStore, and events go to the event track.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

abstract class AnalyticsCore implements SdkContext.InitCallback, Core {
    final SdkContext core;

    AnalyticsCore(Analytics.Builder builder) {
        Logger2.setLevels(builder.logConsoleLevel.level, builder.logFileLevel.level);
        // loadConfigFile returns null on every failure path, so setSettings may receive null.
        Map<String, String> config = builder.useConfigFile ? loadConfigFile(builder) : null;
        SdkContext.Builder coreBuilder = new SdkContext.Builder(builder.application)
                .setSettings(config)
                .setLifecycleEnabled(builder.enableUpload)
                .setListener(this)
                .setEventCallback(GidUpdater.getProvider())
                .setEventSender(createStateListener(builder.listener))
                .setEventTrack(new EventCollector())
                .setSessionTracker(new SessionTracker())
                .setActivityCallbacks(new PageInfoProvider(builder.flags))
                .setUploadRequests(new EventUploadRequests())
                .setControlRequests(new ControlRequests());
        configure(coreBuilder);
        core = coreBuilder.build();
        // configure, createStateListener and onCoreReady are called from this constructor, so the
        // subclass's own field initialisers have not run yet when they execute.
        onCoreReady(core);
        // Registered after build() so that the callbacks come from the finished context.
        builder.application.registerActivityLifecycleCallbacks(core.getLifecycleCallbacks());
        // Chains to any handler set before (bugly's), process-wide.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    abstract void configure(SdkContext.Builder builder);

    abstract void onCoreReady(SdkContext core);

    protected abstract boolean isDebug();

    @Override
    public void onInit(SdkContext core) {

    }

    @Override
    public String getDeviceId() {
        // Passes the subclass's isDebug value to the gid lookup.
        return core.getEventCallback().getGidInfo(core, isDebug()).getGid();
    }

    @Override
    public void setChannel(String channel) {
        EventStore.updateParam(core.getContext(), "channel", channel);

    }

    @Override
    public void recordEvent(Event event) {
        EventTrack track = core.getEventTrack();
        // Events are dropped without notice when the context has no event track.
        if (track == null) {
            return;
        }
        track.track(event);
    }

    /**
     * The base version returns null, so no state listener reaches the SdkContext unless a subclass
     * overrides this; FullAnalytics does.
     */
    GidApi.GidListener createStateListener(@Nullable OnStateChangedListener listener) {
        return null;
    }

    private static Map<String, String> loadConfigFile(Analytics.Builder builder) {
        // Repeats the caller's check, so the method returns null if it is called without the flag.
        if (!builder.useConfigFile) {
            return null;
        }
        TeemoConfig.debug = true;
        if (TeemoConfig.Paths.externalRoot == null) {
            return null;
        }
        String path = TeemoConfig.Paths.externalRoot + File.separator + "AnalyticsConfig.xml";
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Map<String, String> settings = new HashMap<>(16);
            // Visits every start tag that has at least one attribute. The first attribute's value
            // becomes the key and the element's text becomes the value, and a later tag with the
            // same key overwrites the earlier one; for example, <item name="k">v</item> gives k ->
            // v.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || parser.getAttributeCount() <= 0) {
                    continue;
                }
                settings.put(parser.getAttributeValue(0), parser.nextText());
            }
            return settings;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; in is still null if opening the file threw.
            IoUtil.close(in);
        }
        return null;
    }
}
