package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Field and method look-up by name, through the superclasses too. */
public class ReflectUtils {
    private static final Object FAILED = new Object();

    public static Field findField(Object obj, String name) {
        // Walks up to Object, so a superclass's private field is found; the nearest declaration
        // wins.
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                return cls.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /** Returns the method's result, or a marker that isInvokeFailed recognises. */
    public static Object invokeMethod(Object obj, String name, Class<?>[] types, Object[] args) {
        try {
            // getMethod finds only public methods, inherited ones included.
            Method method = obj.getClass().getMethod(name, types);
            return method.invoke(obj, args);
        } catch (Exception e) {
            e.printStackTrace();
            // A private marker, because null can be a real return value.
            return FAILED;
        }
    }

    public static boolean isInvokeFailed(Object result) {
        return result == FAILED;
    }
}
