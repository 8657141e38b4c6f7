// Stand-in for the camera library's renderer factory.
package unnamed;

import android.content.Context;

/** Stands in for the camera library's renderer factory. */
public interface RendererFactory {
    OverlayRenderer createRenderer(Context context, boolean imageReaderEnabled, EventListener errorListener);
}
