/*
 * Static entry point that builds and keeps one analytics core. A caller configures a Builder and
 * calls start(), which checks the application and both log levels and then calls init. init picks
 * FullAnalytics when AppSignature reports a debug signature and ReleaseAnalytics otherwise, puts
 * it in a CoreHolder and keeps that holder in a static field. getDeviceId, setChannel and
 * recordEvent all go through getCore, so they throw until start() has run.
 */
package unnamed;

import android.app.Application;
import android.support.annotation.Nullable;

import java.security.InvalidParameterException;

public class Analytics {
    /**
     * Shared by every static method; it is null until init runs, and init refuses to replace it
     * once it holds a core.
     */
    private static CoreHolder holder;

    public static Builder builder(Application application) {
        return new Builder(application);
    }

    /**
     * @return the device id.
     */
    @Nullable
    public static String getDeviceId() {
        return getCore().getDeviceId();
    }

    /**
     * @param channel channel id
     */
    public static void setChannel(String channel) {
        getCore().setChannel(channel);
    }

    /**
     * log event in just one function.
     *
     * @param eventId pass unique eventId for representing event
     *                which is important.
     * @param params  extra param if you wanna
     */
    public static void recordEvent(String eventId, EventParams.Param... params) {
        // Wraps the id and params in an Event whose eventAt is passed as 0.
        getCore().recordEvent(new Event(eventId, 0, params));
    }


    private static void init(Builder builder) {
        // This check runs before the core is built, so a second start() throws before
        // AnalyticsCore's constructor can register another set of lifecycle callbacks and another
        // crash handler.
        if (holder != null && holder.getCore() != null) {
            throw new UnsupportedOperationException("Teemo should be initialized for once only.");
        }
        long startMs = System.currentTimeMillis();
        // Building the core runs AnalyticsCore's constructor, which sets up logging, the
        // SdkContext and the process-wide hooks; the time logged below covers this setup.
        AnalyticsCore core = AppSignature.isDebugSignature(builder.application) ? new FullAnalytics(builder) : new ReleaseAnalytics(builder);
        // A holder already placed in the builder's package-private field is reused; otherwise the
        // plain Default holder is used.
        if (builder.instanceHolder == null) {
            builder.instanceHolder = new CoreHolder.Default();
        }
        builder.instanceHolder.setCore(core);
        holder = builder.instanceHolder;
        Logger2.log("Teemo", "TimeElapsed(%s):%sms", "Teemo.setup", System.currentTimeMillis() - startMs);
    }

    /**
     * Needs both a holder and a core inside it; a holder whose core is null counts as not
     * initialised.
     */
    static final Core getCore() {
        if (holder != null && holder.getCore() != null) {
            return holder.getCore();
        }
        throw new UnsupportedOperationException("Please initialize Teemo by calling 'Teemo.setup(Application).start()' before this invocation!");
    }

    /**
     * the builder class to setup core.
     */
    public static class Builder {
        final Application application;
        OnStateChangedListener listener;
        /**
         * By default the console logs every level (7) and the file logs from LEVEL_DEBUG (6);
         * LogLevel defines the scale.
         */
        LogLevel logConsoleLevel = LogLevel.LEVEL_ALL;
        LogLevel logFileLevel = LogLevel.LEVEL_DEBUG;
        /**
         * Only when this is true does AnalyticsCore try to read AnalyticsConfig.xml from external
         * storage.
         */
        boolean useConfigFile = false;
        /**
         * Passed to SdkContext.Builder.setLifecycleEnabled.
         */
        boolean enableUpload = true;
        CoreHolder instanceHolder = null;
        /**
         * Passed unchanged to PageInfoProvider; setFlags overrides it.
         */
        int flags = 273;

        Builder(Application application) {
            this.application = application;
        }

        /**
         * setLogConsoleLevel.
         */
        public Builder setLogConsoleLevel(LogLevel logConsoleLevel) {
            this.logConsoleLevel = logConsoleLevel;
            return this;
        }

        /**
         * set log file level.
         */
        public Builder setLogFileLevel(LogLevel logFileLevel) {
            this.logFileLevel = logFileLevel;
            return this;
        }

        /**
         * {@param useConfigFile} set if use xml file to config.
         */
        public Builder setUseConfigFile(boolean useConfigFile) {
            this.useConfigFile = useConfigFile;
            return this;
        }

        public Builder setEnableUpload(boolean enableUpload) {
            this.enableUpload = enableUpload;
            return this;
        }

        /**
         * {@param listener} listen the state and corresponding code.
         */
        public Builder setStateListener(@Nullable OnStateChangedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * @param flags 期望收集的页面事件
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        /**
         * start teemo.
         */
        public void start() {
            // Both checks run before init, so a missing application or a null level fails here
            // instead of inside the core constructor, which reads the level values.
            if (application == null) {
                throw new InvalidParameterException("mApplication isn't null.");
            }
            if (logConsoleLevel == null || logFileLevel == null) {
                throw new InvalidParameterException(
                        "LogConsoleLevel and LogFileLevel isn't null.");
            }
            init(this);
        }
    }
}
