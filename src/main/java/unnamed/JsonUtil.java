/*
 * Wraps one shared Gson instance to convert objects to and from JSON, including lists whose
 * element type is given at run time.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

public final class JsonUtil {

    private static Gson gson = new Gson();

    /**
     * 将对象转化为json字符串
     */
    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * 将json字符串转化为对象
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * 将json字符串转换为ArrayList<T>
     */
    public static <T> ArrayList<T> fromJsonList(String json, Class<T> elementType) {
        // Builds ArrayList<elementType> at run time, since erasure leaves no class for
        // ArrayList<T>. Passing User.class yields the type ArrayList<User>.
        ParameterizedType type = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, elementType);
        return gson.fromJson(json, type);
    }
}
