/*
 * Hands out a new JavaConnection per request. Network use is reported as allowed when no context
 * was given; otherwise NetworkUtils2 decides.
 */
package unnamed;

import android.content.Context;

public class DefaultConnectionFactory implements ConnectionFactory {
    private Context context;

    public DefaultConnectionFactory(Context context) {
        this.context = context;
    }

    @Override
    public Connection openConnection() {
        return createDefaultConnection();
    }

    public JavaConnection createDefaultConnection() {
        return new JavaConnection();
    }

    @Override
    public boolean isNetworkUsable() {
        if (context == null) {
            return true;
        }
        return NetworkUtils2.isWifiOrGood(context);
    }
}
