/*
 * Manages a ping-pong pair of GLES framebuffers, each with a color texture, so one pass reads one
 * texture while rendering into the other, plus a segment-mask texture. Textures live in two slots:
 * slot 0 at the requested width x height and slot 1 transposed, so a rotation only switches slots
 * instead of reallocating. resize allocates the textures and binds them to the framebuffers, and
 * must run before any getter that indexes by slot, since the arrays start null and the indexes at
 * -1. onResult or swap exchange the read and write roles after a pass. Construction, resize and
 * release issue GL calls, so they need a current GL context on the calling thread.
 */
package unnamed;

import android.opengl.GLES20;
import android.util.Log;

public class DoubleBuffer
{
    /**
     * Framebuffer ids; 0 means not created or already deleted, which both releaseFBO and createFBO
     * test.
     */
    private int fboRead;
    private int fboWrite;

    /**
     * Two-slot arrays of texture ids, chosen by index. Null until the first resize and again after
     * release.
     */
    private int[] textureRead;
    private int[] textureWrite;

    /**
     * Same two-slot layout for the segment mask, chosen by segIndex; it is created once and freed
     * only by release.
     */
    private int[] segmentMasks;

    private int segWidth;
    private int segHeight;
    private int segIndex;

    private int width;
    private int height;
    /**
     * Active texture slot, -1 before the first resize.
     */
    private int index;

    public DoubleBuffer()
    {
        this.fboRead = 0;
        this.fboWrite = 0;
        this.textureRead = null;
        this.textureWrite = null;
        this.segmentMasks = null;
        this.segWidth = 0;
        this.segHeight = 0;
        this.segIndex = -1;
        this.width = 0;
        this.height = 0;
        this.index = -1;

        // Framebuffers are generated at construction, so the object must be built while a GL
        // context is current.
        createFBO();
    }

    private void releaseTexture()
    {
        Log.d("FLY_DoubleBuffer", "releaseTexture");
        if (this.textureRead != null)
        {
            // Deletes the textures of both slots of each array at once.
            GLES20.glDeleteTextures(2, this.textureRead, 0);
            this.textureRead = null;
        }
        if (this.textureWrite != null)
        {
            GLES20.glDeleteTextures(2, this.textureWrite, 0);
            this.textureWrite = null;
        }
        // Clearing the size makes the next resize see a change and reallocate.
        this.width = 0;
        this.height = 0;
        this.index = -1;
    }

    private void releaseSegmentMask()
    {
        Log.d("FLY_DoubleBuffer", "releaseSegmentMask");
        if (this.segmentMasks != null)
        {
            GLES20.glDeleteTextures(2, this.segmentMasks, 0);
            this.segmentMasks = null;
        }
        this.segWidth = 0;
        this.segHeight = 0;
        this.segIndex = -1;
    }

    private void releaseFBO()
    {
        Log.d("FLY_DoubleBuffer", "releaseFBO");
        int[] fbo = new int[1];
        if (this.fboRead != 0)
        {
            fbo[0] = this.fboRead;
            GLES20.glDeleteFramebuffers(1, fbo, 0);
            this.fboRead = 0;
        }
        if (this.fboWrite != 0)
        {
            fbo[0] = this.fboWrite;
            GLES20.glDeleteFramebuffers(1, fbo, 0);
            this.fboWrite = 0;
        }
    }

    private void createFBO()
    {
        Log.d("FLY_DoubleBuffer", "createFBO");
        // Refuses to overwrite live ids, which would leak the previous framebuffers.
        if (this.fboRead != 0 || this.fboWrite != 0)
        {
            throw new RuntimeException("fbo already created");
        }
        int[] fbo = new int[2];
        GLES20.glGenFramebuffers(2, fbo, 0);
        this.fboRead = fbo[0];
        this.fboWrite = fbo[1];
    }

    private static void attachTexture(int fbo, int texture)
    {
        // Leaves fbo bound on return and attaches the texture at mip level 0 as its color target;
        // a bad status is only logged, not raised.
        GLES20.glBindFramebuffer(36160, fbo);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, texture, 0);
        int status = GLES20.glCheckFramebufferStatus(36160);
        if (status != 36053)
        {
            Log.e("FLY_DoubleBuffer", "frame buffer status:" + status);
        }
    }

    private void bindTextures()
    {
        // Each framebuffer gets the active-slot texture from its own array, so after a slot change
        // both attachments must be redone.
        attachTexture(this.fboRead, this.textureRead[this.index]);
        attachTexture(this.fboWrite, this.textureWrite[this.index]);
    }

    private void createTexture(int width, int height)
    {
        Log.d("FLY_DoubleBuffer", "createTexture:" + width + "," + height);
        // Callers must release the old pair first, as resize does.
        if (this.textureRead != null || this.textureWrite != null)
        {
            throw new RuntimeException("texture already created");
        }
        int[] texture = new int[2];
        this.textureRead = new int[2];
        this.textureWrite = new int[2];

        // slot 0 holds width x height, slot 1 the transposed size
        TextureAllocator.createTextures(texture, width, height);
        // texture[0] goes to the read side and texture[1] to the write side, so each slot has one
        // texture per role.
        this.textureRead[0] = texture[0];
        this.textureWrite[0] = texture[1];

        TextureAllocator.createTextures(texture, height, width);
        this.textureRead[1] = texture[0];
        this.textureWrite[1] = texture[1];
    }

    private void createSegmentMask(int width, int height)
    {
        Log.d("FLY_DoubleBuffer", "createSegmentMask:" + width + "," + height);
        if (this.segmentMasks != null)
        {
            throw new RuntimeException("segment mask already created");
        }
        this.segmentMasks = new int[2];
        int[] mask = new int[1];

        // Only element 0 of the one-element array is read after each call, giving one mask per
        // orientation.
        TextureAllocator.createTextures(mask, width, height);
        this.segmentMasks[0] = mask[0];

        TextureAllocator.createTextures(mask, height, width);
        this.segmentMasks[1] = mask[0];
    }

    public void resize(int width, int height, boolean forceCreate)
    {
        // A zero dimension is ignored, leaving the current textures in place.
        if (width == 0 || height == 0)
        {
            return;
        }
        // The same size returns early unless forceCreate asks for a rebuild.
        if (this.width == width && this.height == height && !forceCreate)
        {
            return;
        }
        Log2.log("FLY_DoubleBuffer", "resize: w" + width + " h:" + height);
        // An exact transposition, e.g. 1280x720 to 720x1280, only flips the texture slot and the
        // mask slot and swaps the recorded mask size; nothing is reallocated. A square size also
        // passes this test, so a forced resize to the same square size flips slots too.
        if (this.width == height && this.height == width)
        {
            // rotated size: switch to the transposed textures
            Log.d("FLY_DoubleBuffer", "swapTexture");
            this.index = 1 - this.index;

            int swap = this.segWidth;
            this.segWidth = this.segHeight;
            this.segHeight = swap;

            this.segIndex = 1 - this.segIndex;
        }
        else
        {
            // The mask is sized only on the first non-rotated resize; later size changes keep its
            // original dimensions, and only the rotated branch changes its slot.
            if (this.segmentMasks == null)
            {
                createSegmentMask(width, height);
                this.segWidth = width;
                this.segHeight = height;
                this.segIndex = 0;
            }
            // The texture pair is freed and reallocated at the new size, starting back on slot 0.
            releaseTexture();
            createTexture(width, height);
            this.index = 0;
        }
        // Both branches reach here, so the attachments always match the active slot.
        bindTextures();
        this.width = width;
        this.height = height;
    }

    public void release()
    {
        // Leaves no GL objects; the array getters need a later resize before they can be used.
        releaseFBO();
        releaseTexture();
        releaseSegmentMask();
    }

    public void onResult(int textureId)
    {
        // A result written into the write texture makes it the new read side; a result already in
        // the read texture needs no change, and any other id is only logged.
        if (textureId == this.textureWrite[this.index])
        {
            swap();
        }
        else if (textureId != this.textureRead[this.index])
        {
            Log.e("FLY_DoubleBuffer", "invalid result texture");
        }
    }

    public void swap()
    {
        // Framebuffer ids and texture arrays swap together, so each framebuffer keeps the texture
        // it is attached to and no re-attach is needed.
        int stmp = this.fboRead;
        this.fboRead = this.fboWrite;
        this.fboWrite = stmp;

        int[] tmp = this.textureRead;
        this.textureRead = this.textureWrite;
        this.textureWrite = tmp;
    }

    public int getFboRead()
    {
        return this.fboRead;
    }

    public int getFboWrite()
    {
        return this.fboWrite;
    }

    public int getTextureRead()
    {
        // Needs a prior resize; before it, the array is null.
        return this.textureRead[this.index];
    }

    public int getTextureWrite()
    {
        return this.textureWrite[this.index];
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getHeight()
    {
        return this.height;
    }

    public int getSegmentMask()
    {
        // Needs a prior resize; the mask array is null until the first non-rotated one.
        return this.segmentMasks[this.segIndex];
    }

    public int getSegWidth()
    {
        return this.segWidth;
    }

    public int getSegHeight()
    {
        return this.segHeight;
    }
}
