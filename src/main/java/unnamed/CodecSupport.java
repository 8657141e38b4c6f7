/*
 * Bit i of the public, mutable flags marks codec id i as supported; ids outside 0 to 2 are always
 * false.
 */
package unnamed;

public class CodecSupport {
    /**
     * Value 1, so by default only codec id 0 passes.
     */
    public static long flags = (1 << 0);

    public static boolean isSupported(int codecId)
    {
        switch (codecId) {
            case 0:
            case 1:
            case 2:
                return ((flags >> codecId) & 1) == 1 ? true : false;
        }
        return false;
    }
}
