package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Redirect resolvers and stats reporters, registered per host of the play url; also holds the
 * application context the dispatchers use.
 */
public class RedirectorRegistry {
    private static final RedirectorRegistry instance = new RedirectorRegistry();
    private final Map<String, RedirectResolver> resolvers = new ConcurrentHashMap<>();
    private final Map<String, StatsReporter> reporters = new ConcurrentHashMap<>();
    private volatile Context context;

    public static RedirectorRegistry getInstance() {
        return instance;
    }

    /**
     * The first call keeps the context and sets up the bitrate strategy with the given factory.
     */
    public static synchronized void init(Context context, ConnectionFactory factory) {
        // Only the first call takes effect; later contexts and factories are ignored.
        if (instance.context == null) {
            // Keeps the application context, so no activity is held.
            instance.context = context.getApplicationContext();
            ConfigProvider.getConfig().setupNetwork(instance.context, factory, false, "");
        }
    }

    public Context getContext() {
        return context;
    }

    public void register(String host, RedirectResolver resolver, StatsReporter reporter) {
        // resolver must not be null, because ConcurrentHashMap rejects null values. Registering a
        // host again replaces its resolver, and a null reporter keeps the earlier one.
        resolvers.put(host, resolver);
        if (reporter != null) {
            reporters.put(host, reporter);
        }
    }

    public RedirectResolver find(String url) {
        String host = Uri.parse(url).getHost();
        // Matches the exact host only; a url without a host finds nothing.
        return host == null ? null : resolvers.get(host);
    }

    public StatsReporter getStatsReporter(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? null : reporters.get(host);
    }
}
