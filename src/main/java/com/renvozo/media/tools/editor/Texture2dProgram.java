/*
 * Builds one GL program from a shared vertex shader and a fragment shader whose sampler type
 * follows ProgramType, and looks up its uniform and attribute locations once after linking.
 * createTextureObject makes textures on the same target the program samples. draw binds the
 * program and a texture, sets both matrices and the attribute pointers, draws a triangle strip,
 * then unbinds it all. release deletes the program. Every GLES20 call here acts on the GL context
 * current on the calling thread.
 */
package com.renvozo.media.tools.editor;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import unnamed.GlUtils;

/**
 * The media tools' textured-quad GL program: draws a 2D texture (TEXTURE_2D) or a
 * decoder's external texture (TEXTURE_EXT) through a position matrix and a texture matrix.
 */
public class Texture2dProgram {
    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    /**
     * The texture matrix transforms each texture coordinate before sampling, so draw can pass a
     * decoder's per-frame transform or an identity matrix; only .xy is kept.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    /**
     * SAMPLER is not valid GLSL. The constructor replaces it with sampler2D or samplerExternalOES,
     * so this string is never compiled as it stands.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform SAMPLER sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * The target that both createTextureObject and draw bind to, so textures made here match the
     * sampler this program compiled.
     */
    private final int textureTarget;
    private int program;
    /**
     * Looked up once after linking. A name the linked program does not use comes back as -1.
     */
    private final int mvpMatrixLoc, texMatrixLoc, positionLoc, textureCoordLoc;

    public Texture2dProgram(ProgramType type) {
        boolean external = type == ProgramType.TEXTURE_EXT;
        textureTarget = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // External textures need the OES extension directive. GLSL ES requires it before any other
        // statement, including the precision line, so it is prepended rather than substituted.
        String fragment = external
                ? "#extension GL_OES_EGL_image_external : require\n" + FRAGMENT_SHADER.replace("SAMPLER", "samplerExternalOES")
                : FRAGMENT_SHADER.replace("SAMPLER", "sampler2D");
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        GlUtils.checkGlError("glLinkProgram");
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
    }

    /**
     * Creates and compiles one shader and returns its handle; the constructor attaches it to the
     * program.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GlUtils.checkGlError("glCompileShader");
        return shader;
    }

    /** A new texture of this program's kind, linear and clamped. */
    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(textureTarget, textures[0]);
        // Linear filtering and clamp-to-edge wrapping suit both targets. External OES textures
        // accept only clamp-to-edge wrapping and no mipmap filters.
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.checkGlError("createTextureObject");
        // The new texture is left bound to textureTarget when this returns.
        return textures[0];
    }

    /** Draws vertexCount vertices as a triangle strip with the texture. Strides are in bytes. */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // For example, four vertices of two floats each, packed tightly, use coordsPerVertex 2 and
        // vertexStride 8. With firstVertex 0 and vertexCount 4, the strip draws one quad as two
        // triangles.
        GLES20.glVertexAttribPointer(positionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        // Texture coordinates are always two floats per vertex. The vec4 attribute fills z with 0
        // and w with 1, so the texture matrix's translation still applies.
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        // The arrays, texture and program are unbound after the draw, so other GL code sharing the
        // context starts from neutral state.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        // After deletion the handle is set to -1, so it no longer names the deleted program.
        program = -1;
    }
}
