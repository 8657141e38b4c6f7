/*
 * Draws a bitmap watermark as a textured quad in a GLES20 view during a time window. create
 * validates the placement and returns a configured renderer. setViewSize then builds the
 * projection, the quad vertices and the texture on the GL thread, and draw does nothing until that
 * has happened. updateVisibility gates draw by time, and release frees the GL objects and clears
 * the cached size so that the next setViewSize rebuilds.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.renvozo.media.tools.editor.Texture2dProgram;
import com.renvozo.media.tools.utils.debug.Logger;

import java.nio.FloatBuffer;

class WatermarkRenderer
{
    private static final String TAG = "apw";

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private Texture2dProgram program;
    private float[] vertices = new float[12];
    /**
     * Any value of 0 or below means no texture is loaded; draw and release both test for this.
     */
    private int textureId = -12345;
    private float[] mvpMatrix = new float[16];
    private int viewHeight = -1;
    private int viewWidth = -1;

    public static double maxTime = Double.MAX_VALUE;
    /**
     * Static, so every renderer shares it, and each visibility window is measured from this time.
     */
    public static double timeBase = 0;
    private double pendingTime = 0d;

    private float posX, posY;//in pixel coordinates
    private float width, height;//in pixel coordinates;
    private Bitmap bitmap;
    private double duration = Double.MAX_VALUE;
    private double startOffset = 0;
    private boolean visible = false;
    private boolean initialized = false;

    /**
     * Paired in order with the quad corners top-left, top-right, bottom-left and bottom-right, so
     * t=0 falls on the top edge.
     */
    private static float[] TEXTURE_COORDS = new float[]{
            0.0f,0.0f,
            1.0f,0.0f,
            0.0f,1.0f,
            1.0f,1.0f
    };

    public void setViewSize(int mViewWidth, int mViewHeight){

        // Rebuilding is skipped when the size is unchanged; the cached size is stored only after a
        // successful build, so a call rejected for bad parameters runs again next time.
        if(mViewWidth == viewWidth && mViewHeight == viewHeight)
            return;

        if( bitmap == null || posX < 0 || posY < 0 || width <=0 ||height <=0){
            Logger.logError("devtag","The watermark param has problem.Can't draw watermark.");
            return;
        }

        Matrix.setIdentityM(mvpMatrix,0);
        float f;
        // The longer axis spans -f..f and the shorter spans -1..1; for 1920x1080, f is about 1.78,
        // so x runs from -1.78 to 1.78.
        if (mViewWidth>mViewHeight) {
            f = ((float) mViewWidth) / mViewHeight;
            Matrix.orthoM(mvpMatrix, 0, -f, f, -1.0f, 1.0f, -1.0f, 1.0f);
        } else {
            f = ((float) mViewHeight) / mViewWidth;
            Matrix.orthoM(mvpMatrix, 0, -1.0f, 1.0f, -f, f, -1.0f, 1.0f);
        }

        computeVertices(posX,posY,width,height,0,mViewWidth,mViewHeight);
        vertexBuffer = GlUtils.createFloatBuffer(vertices);
        texCoordBuffer = GlUtils.createFloatBuffer(TEXTURE_COORDS);
        loadTexture(bitmap);
        viewWidth = mViewWidth;
        viewHeight = mViewHeight;
    }


    /**
     * Turns the pixel rectangle into a quad centred on the origin plus a translation applied to
     * mvpMatrix, so it must run after the ortho setup. For a 1920x1080 view with x=0 and w=192,
     * centerX is 96, nX is (96/960-1)*1.78, about -1.6, and the half-width is 96/960*1.78, about
     * 0.18. The left edge therefore lands at -1.78, the left border of the view.
     */
    private void computeVertices(float x, float y, float w, float h, float rotateAngle,float viewWidth,float viewHeight) {

        float halfViewWidth = viewWidth/2;
        float halfViewHeight = viewHeight/2;
        float hw = w / 2;
        float hh = h / 2;

        float centerX = x + hw;
        float centerY = y + hh;

        float xFactor =1;
        float yFactor =1;



        if(viewWidth>viewHeight){
            xFactor = viewWidth/(float)viewHeight;
        }else{
            yFactor = viewHeight/(float)viewWidth;
        }

        // move the quad centre from pixel coordinates into aspect-scaled normalized coordinates
        if(rotateAngle == 0   || rotateAngle == 180){
            float nX = (centerX/halfViewWidth-1.0f)*xFactor;
            // Negated because pixel y grows downward while normalized y grows upward.
            float nY = -(centerY/halfViewHeight-1.0f)*yFactor;
            Matrix.translateM(mvpMatrix, 0,nX,nY,0);
        }else{
            float xAddy = centerX+centerY;
            float xMiny = xAddy-centerY;
            float nX = (xMiny/halfViewHeight-1.0f)*yFactor;
            float nY = -((xAddy-xMiny) /halfViewWidth-1.0f)*xFactor;
            Matrix.translateM(mvpMatrix, 0,nX,nY,0);
        }

        // Corners in the order that TEXTURE_COORDS pairs with, all at z = 0.
        vertices[0] = -hw / halfViewWidth*xFactor;
        vertices[1] = hh / halfViewHeight*yFactor;
        vertices[2] = 0;
        vertices[3] = hw / halfViewWidth*xFactor;
        vertices[4] = hh / halfViewHeight*yFactor;
        vertices[5] = 0;
        vertices[6] = -hw / halfViewWidth*xFactor;
        vertices[7] = -hh / halfViewHeight*yFactor;
        vertices[8] = 0;
        vertices[9] = hw / halfViewWidth*xFactor;
        vertices[10] = -hh / halfViewHeight*yFactor;
        vertices[11] = 0;
    }


    private void loadTexture(Bitmap bitmap) {
        if (bitmap != null){
            // The earlier texture is deleted first so that rebuilding after a resize does not keep
            // it allocated.
            if(textureId > 0){
                int[] v = {textureId};
                GLES20.glDeleteTextures(1, v, 0);
                textureId = -1;
            }
            program = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
            textureId = program.createTextureObject();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, (float)GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, (float)GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GlUtils.checkGlError("glTexParameter");
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else{
            Logger.logError(TAG, "The bitmap of watermark file is null");
        }
    }

    void draw() {
        // Nothing is drawn until setViewSize has made a texture and updateVisibility has marked
        // the current time as inside the window.
        if((bitmap == null || textureId<=0 || !visible)) return;
        program.draw(mvpMatrix, vertexBuffer, 0, 4, 3, 3*4, GlUtils.IDENTITY_MATRIX,texCoordBuffer,textureId,8);
    }

    void release(){
        if(textureId > 0){
            int[] v = {textureId};
            GLES20.glDeleteTextures(1, v, 0);
            textureId = -1;
        }
        // Skipped if setViewSize never created a program.
        if(program != null){
            program.release();
        }
        program = null;
        // Clearing the cached size makes the next setViewSize rebuild, even when it is called with
        // the same size.
        viewWidth = -1;
        viewHeight = -1;
    }

    public void updateVisibility(double time) {
        // The window is inclusive: with timeBase 0, startOffset 2 and duration 3, the watermark
        // shows for times 2 through 5. The default duration keeps it visible from its start
        // onward.
        visible = time >= timeBase+startOffset && time <= timeBase+startOffset+duration;
    }

    public static WatermarkRenderer create(Bitmap bitmap, float posX, float posY, float width, float height, double startOffset, double duration) {

        // Invalid placement returns null instead of an instance.
        if( bitmap == null || posX < 0 || posY < 0 || width <=0 ||height <=0){
            return null;
        }else{
            WatermarkRenderer renderer = new WatermarkRenderer();
            renderer.bitmap = bitmap;
            renderer.posX = posX;
            renderer.posY = posY;
            renderer.width = width;
            renderer.height = height;
            renderer.startOffset = startOffset;
            renderer.duration = duration;
            return renderer;
        }
    }
}
