package unnamed;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** The media tools' GL helpers. */
public final class GlUtils {
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        // A static block, so the identity is built once, before first use.
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private GlUtils() {
    }

    /** A native-order buffer holding the values, at position 0. */
    public static FloatBuffer createFloatBuffer(float[] values) {
        // Four bytes per float, so 8 floats need 32 bytes. It is direct and in native order
        // because GL reads it outside the Java heap.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /** Throws when the last GL call failed. */
    public static void checkGlError(String op) {
        // This reads one pending error flag, so it must be called right after the call it checks.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
