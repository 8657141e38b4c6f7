/*
 * Rejects ContentValues whose keys fall outside an allowed column set. It throws
 * IllegalArgumentException naming the first unknown key, and the map overload checks against the
 * map's keys with a fixed message.
 */
package unnamed;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Set;

public final class ColumnValidator {

    public static void checkColumns(HashMap<String, String> set, ContentValues values) {
        checkColumns(set.keySet(), values, "Is invalid.");
    }

    public static void checkColumns(Set<String> set, ContentValues values, String message) {
        for (String key : values.keySet()) {
            if (!set.contains(key)) {
                throw new IllegalArgumentException("Column '" + key + "'. " + message);
            }
        }
    }
}
