// Stand-in for the GL library's quad coordinates.
package unnamed;

/**
 * Stands in for the GL library's quad coordinates: a full-screen triangle strip and its texture
 * coordinates, each turned by 0, 90, 180 or 270 degrees.
 */
public final class GlConstants {
    private GlConstants() {
    }

    public static final float[] VERTICES_ROTATION_0 = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] VERTICES_ROTATION_90 = {1f, -1f, 1f, 1f, -1f, -1f, -1f, 1f};
    public static final float[] VERTICES_ROTATION_180 = {1f, 1f, -1f, 1f, 1f, -1f, -1f, -1f};
    public static final float[] VERTICES_ROTATION_270 = {-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f};
    public static final float[] TEX_COORDS_ROTATION_0 = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    public static final float[] TEX_COORDS_ROTATION_90 = {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f};
    public static final float[] TEX_COORDS_ROTATION_180 = {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f};
    public static final float[] TEX_COORDS_ROTATION_270 = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};
}
