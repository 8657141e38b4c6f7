/*
 * Creates a new OkHttpConnection per request with the dns field as its DNS delegate; nothing in
 * this class sets that field. Network use is checked with NetworkUtils2 on the stored context.
 */
package unnamed;

import android.content.Context;

import okhttp3.Dns;

public class OkHttpConnectionFactory implements ConnectionFactory {
    private Context context;
    private Dns dns;

    public OkHttpConnectionFactory(Context context) {
        this.context = context;
    }

    @Override
    public Connection openConnection() {
        return new OkHttpConnection(this.dns);
    }

    @Override
    public boolean isNetworkUsable() {
        return NetworkUtils2.isWifiOrGood(this.context);
    }
}
