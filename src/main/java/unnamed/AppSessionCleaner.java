package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;
import com.renvozo.libmtsns.framwork.util.SnsXmlParser;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SNS platform manager (also called PlatformManager): one platform object per class, bound to
 * the latest activity that asked for it; hands activity results on and releases the platforms.
 * Several callers name the same method differently: handle/dispatchActivityResult,
 * release/clean/clear(boolean, boolean), cleanUp/clearSession/clear(Activity).
 */
public class AppSessionCleaner {
    /**
     * Guarded by the class lock: every method that touches it is synchronized or calls one that
     * is.
     */
    private static final Map<Class<?>, PlatformBase> platforms = new HashMap<>();
    private static List<PlatformConfig> configs;

    @SuppressWarnings("unchecked")
    public static synchronized <T extends PlatformBase> T getPlatform(Activity activity, Class<T> cls) {
        PlatformBase platform = platforms.get(cls);
        if (platform == null) {
            try {
                // Each platform class needs a public constructor taking an Activity; without one
                // this ends in IllegalStateException.
                Constructor<T> constructor = cls.getConstructor(Activity.class);
                platform = constructor.newInstance(activity);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + cls.getName(), e);
            }
            platforms.put(cls, platform);
        }
        // Compared by reference; a different activity rebinds the cached platform through onAttach
        // instead of building a new one.
        if (platform.getActivity() != activity) {
            platform.onAttach(activity);
        }
        return (T) platform;
    }

    /** The ShareSDK.xml entry whose class sits in the platform's package (e.g. Weixin). */
    public static synchronized PlatformConfig loadPlatformConfig(Context context, Class<?> platformClass) {
        if (configs == null) {
            // Parsed once, then kept for the life of the process.
            configs = SnsXmlParser.loadConfigs(context);
        }
        for (PlatformConfig config : configs) {
            // Matched by package, so the first config in the platform's package wins.
            if (config.getClass().getPackage().equals(platformClass.getPackage())) {
                return config;
            }
        }
        // null when no config shares the platform's package.
        return null;
    }

    public static synchronized void handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (PlatformBase platform : platforms.values()) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    /** Releases every platform's resources; both flags are always true at the callers. */
    public static synchronized void release(boolean share, boolean login) {
        // Platforms stay in the map after release; only cleanUp removes them.
        for (PlatformBase platform : platforms.values()) {
            platform.release();
        }
    }

    public static void clean(boolean share, boolean login) {
        release(share, login);
    }

    public static void clear(boolean share, boolean login) {
        release(share, login);
    }

    /** Drops the platforms bound to this activity. */
    public static synchronized void cleanUp(Activity activity) {
        // Only platforms bound to this activity are dropped; the rest stay cached.
        platforms.values().removeIf(platform -> platform.getActivity() == activity);
    }

    public static void clearSession(Activity activity) {
        cleanUp(activity);
    }

    public static void clear(Activity activity) {
        cleanUp(activity);
    }
}
