/*
 * Small static helpers: an integer rate from two longs, stripping a query string, converting a
 * JSON object to a string map, and taking a URI path without its leading slash.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
    /**
     * Divides as longs first, truncating, then scales by 0.9765625; e.g. 5000 and 1000 give 5,
     * then 4.88, returned as 4. A non-positive denominator returns 0.
     */
    public static int ratioPercent(long numerator, long denominator)
    {
        if (denominator <= 0)
        {
            return 0;
        }
        return (int) (numerator / denominator * 0.9765625F);
    }

    public static String stripQuery(String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return "";
        }
        // Removes the first '?' and everything after it, e.g. 'a.mp4?x=1' becomes 'a.mp4'; null or
        // empty input gives an empty string.
        return value.replaceAll("\\?.*", "");
    }

    public static HashMap<String, String> parseJsonMap(String jsonString)
    {
        try
        {
            // Null or empty input and invalid JSON both return null.
            if (TextUtils.isEmpty(jsonString))
            {
                return null;
            }
            return toStringMap(new JSONObject(jsonString));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static HashMap<String, String> toStringMap(JSONObject jsonObject)
    {
        if (jsonObject == null)
        {
            return null;
        }
        HashMap<String, String> values = new HashMap<String, String>();
        Iterator<?> iterator = jsonObject.keys();
        while (iterator.hasNext())
        {
            // A key whose value can't be read is skipped, so the map may hold fewer entries than
            // the object.
            String key = String.valueOf(iterator.next());
            try
            {
                // A value that is not a String is stored in its string form.
                values.put(key, jsonObject.getString(key));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return values;
    }

    public static String extractPath(String fileName)
    {
        if (TextUtils.isEmpty(fileName))
        {
            return null;
        }
        String path = Uri.parse(fileName).getPath();
        if (path != null && path.startsWith("/"))
        {
            return path.substring(1);
        }
        return path;
    }
}
