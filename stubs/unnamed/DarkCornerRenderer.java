// Stand-in for the filter library's dark-corner (vignette) renderer.
package unnamed;

/**
 * Stands in for the filter library's dark-corner (vignette) renderer. Its GL program draws nothing
 * under Robolectric, so it hands the input texture on as the result.
 */
public class DarkCornerRenderer {
    public void init() {
    }

    public void setMirrored(boolean mirrored) {
    }

    public int renderToTexture(int srcFbo, int srcTexture, int dstFbo, int dstTexture, int width, int height) {
        return srcTexture;
    }
}
