// Stand-in for the GL library's texture allocator.
package unnamed;

import android.opengl.GLES20;

/** Stands in for the GL library's texture allocator: RGBA textures of a size, linear, clamped. */
public final class TextureAllocator {
    private TextureAllocator() {
    }

    /** Fills both slots of textures with new textures of width x height. */
    public static void createTextures(int[] textures, int width, int height) {
        GLES20.glGenTextures(2, textures, 0);
        setup(textures[0], width, height);
        setup(textures[1], width, height);
    }

    /** Fills the first slot of textures with a new texture of width x height. */
    public static void createTexture(int[] textures, int width, int height) {
        GLES20.glGenTextures(1, textures, 0);
        setup(textures[0], width, height);
    }

    private static void setup(int texture, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
    }
}
