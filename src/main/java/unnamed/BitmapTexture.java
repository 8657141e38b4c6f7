/*
 * Holds a Bitmap and uploads it into one GLES 2D texture, keeping the texture id so a later upload
 * can replace it or release can delete it. The bitmap must be set before upload, and every GL call
 * here needs a current GL context on the calling thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class BitmapTexture {

    private Bitmap bitmap;
    private int[] textureIds;
    private TextureParams params;

    /**
     * A second call does nothing, because the id array is set to null after the delete.
     */
    public void release() {
        if (textureIds != null) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds = null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setParams(TextureParams params) {
        this.params = params;
    }

    public TextureParams getParams() {
        return params;
    }

    /**
     * Each call deletes any earlier texture before allocating a new one at the bitmap's size.
     * Repeated uploads reuse the same one-element id array. A bitmap must have been set, since its
     * width and height are read directly.
     */
    public void upload() {
        if (textureIds == null)
            textureIds = new int[1];
        else
            GLES20.glDeleteTextures(1, textureIds, 0);

        TextureAllocator.createTexture(textureIds, bitmap.getWidth(), bitmap.getHeight());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

        // Uses mip level 0 and border 0. texImage2D writes into whatever texture is bound, so the
        // bind above must come first.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Only valid between upload and release; outside that window the id array is null.
     */
    public int getTextureId() {
        return textureIds[0];
    }

    public int[] getTextureIds() {
        return textureIds;
    }
}
