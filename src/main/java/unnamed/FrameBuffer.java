/*
 * Owns one GL framebuffer object and a pair of colour textures it can render into, one at
 * width×height and one at height×width. The constructor generates the FBO. update then sizes the
 * textures and attaches one of them. When the new size is the old size turned sideways, it only
 * switches to the other, already allocated texture instead of reallocating. getTexture returns the
 * texture currently attached. Every call needs a current GLES context.
 */
package unnamed;

import android.opengl.GLES20;
import android.util.Log;

public class FrameBuffer {
    
    private int fboId;
    
    private int[] textureIds;
    
    private int width;
    
    private int height;
    
    private int orientation;
    
    /**
     * Index of the attached texture in textureIds: 0 or 1, or -1 while no textures exist.
     */
    private int textureIndex;
    
    public FrameBuffer(int orientation) {
        this.fboId = 0;
        this.textureIds = null;
        this.width = 0;
        this.height = 0;
        this.textureIndex = -1;
        this.orientation = orientation;
        this.createFramebuffer();
    }
    
    /**
     * Leaves the FBO bound after attaching. An incomplete status is only logged, never thrown.
     */
    private static void attachTexture(int fbo, int texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("FBOInfo", "frame buffer status:" + status);
        }
    }
    
    private void releaseTextures() {
        Log.d("FBOInfo", "releaseTexture");
        if (this.textureIds != null) {
            // Deletes both textures in one call, since createTextures always creates them as a
            // pair.
            GLES20.glDeleteTextures(2, this.textureIds, 0);
            this.textureIds = null;
        }
        this.textureIndex = -1;
        this.width = 0;
        this.height = 0;
    }
    
    private void releaseFramebuffer() {
        Log.d("FBOInfo", "releaseFBO");
        int[] fbos = new int[1];
        if (this.fboId != 0) {
            fbos[0] = this.fboId;
            GLES20.glDeleteFramebuffers(1, fbos, 0);
            this.fboId = 0;
        }
    }
    
    private void createFramebuffer() {
        Log.d("FBOInfo", "createFBO");
        if (this.fboId != 0) {
            throw new RuntimeException("fbo already created");
        } else {
            int[] fbos = new int[1];
            GLES20.glGenFramebuffers(1, fbos, 0);
            this.fboId = fbos[0];
        }
    }
    
    private void attachCurrentTexture() {
        attachTexture(this.fboId, this.textureIds[this.textureIndex]);
    }
    
    /**
     * Throws if textures already exist, so callers must release first. Slot 0 gets width×height
     * and slot 1 gets height×width. The allocator fills the shared one-element array, which is
     * read back right after each call.
     */
    private void createTextures(int width, int height) {
        Log.d("FBOInfo", "createTexture:" + width + "," + height);
        if (this.textureIds != null) {
            throw new RuntimeException("texture already created");
        } else {
            int[] textures = new int[1];
            this.textureIds = new int[2];
            TextureAllocator.createTexture(textures, width, height);
            this.textureIds[0] = textures[0];
            TextureAllocator.createTexture(textures, height, width);
            this.textureIds[1] = textures[0];
        }
    }
    
    /**
     * An orientation change forces the resize path even when the size is unchanged.
     */
    public void update(int orientation, int width, int height) {
        boolean orientationChanged = this.orientation != orientation;
        if (orientationChanged) {
            Log.w("FBOInfo", "see this log only if using 1:1 resolution and rotating the device");
        }
        
        this.orientation = orientation;
        this.resizeTextures(width, height, orientationChanged);
    }
    
    /**
     * A width or height of 0 is ignored and leaves the current textures and index as they are.
     */
    private void resizeTextures(int newWidth, int newHeight, boolean forceChange) {
        if (newWidth != 0 && newHeight != 0) {
            if (this.width != newWidth || this.height != newHeight || forceChange) {
                // Example: going from 1280×720 to 720×1280 flips textureIndex from 0 to 1 and
                // reuses the texture created as 720×1280. A forced 1:1 case such as 720×720 to
                // 720×720 also lands here and toggles the index.
                if (this.width == newHeight && this.height == newWidth) {
                    Log2.debug("FBOInfo", "swapTexture");
                    this.textureIndex = 1 - this.textureIndex;
                } else {
                    // Any other size change drops both textures and builds a fresh pair, starting
                    // on slot 0.
                    this.releaseTextures();
                    this.createTextures(newWidth, newHeight);
                    this.textureIndex = 0;
                }
                
                // Re-attaching on both paths keeps the FBO pointed at the texture that
                // textureIndex now names.
                this.attachCurrentTexture();
                this.width = newWidth;
                this.height = newHeight;
            }
        } else {
            Log2.debug("FBOInfo", "resize w == 0 || h == 0");
        }
    }
    
    /**
     * After this the object cannot be reused, because only the constructor creates the FBO.
     */
    public void release() {
        this.releaseFramebuffer();
        this.releaseTextures();
    }
    
    public int getFboId() {
        return this.fboId;
    }
    
    /**
     * Requires an earlier update with a nonzero size; before that the array is null and the index
     * is -1.
     */
    public int getTexture() {
        return this.textureIds[this.textureIndex];
    }
    
    public int getWidth() {
        return this.width;
    }
}
