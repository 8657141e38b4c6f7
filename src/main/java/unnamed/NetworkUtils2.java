/*
 * Classifies the active network as an integer code from ConnectivityManager state, keeping the
 * manager and network info in static fields that each call overwrites.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkUtils2
{
    private static ConnectivityManager connectivityManager;
    private static NetworkInfo activeNetwork;
    private static String currentType;

    /**
     * True for codes 1 and -5, that is, for any connected network, including WAP ones.
     */
    public static boolean isWifiOrGood(Context context)
    {
        int type = getNetworkType(context);
        return (1 == type || -5 == type);
    }

    /**
     * Returns -3 with no active network, -1 when it is not connected, -5 when the extra info
     * contains 'wap' after its first character, -4 on any exception and 1 otherwise.
     */
    public static int getNetworkType(Context context)
    {
        try
        {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null)
            {
                return -3;
            }
            if (!activeNetwork.isConnected())
            {
                return -1;
            }
            // WAP access point
            if (!TextUtils.isEmpty(activeNetwork.getExtraInfo()))
            {
                // indexOf > 0 ignores a match at position 0, e.g. 'cmwap' gives -5 but 'wap' gives
                // 1.
                if (activeNetwork.getExtraInfo().toLowerCase().indexOf("wap") > 0)
                {
                    return -5;
                }
            }
            return 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -4;
        }
    }
}
