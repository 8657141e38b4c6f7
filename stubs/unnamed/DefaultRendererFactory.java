// Stand-in for the camera library's default renderer factory.
package unnamed;

/** Stands in for the camera library's default renderer factory: a plain OverlayRenderer. */
public final class DefaultRendererFactory {
    private DefaultRendererFactory() {
    }

    public static RendererFactory create() {
        return (context, imageReaderEnabled, errorListener) -> new OverlayRenderer(context);
    }
}
