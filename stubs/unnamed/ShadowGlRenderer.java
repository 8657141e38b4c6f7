// Stand-in for the device's EGL driver under GlRenderer (a Robolectric shadow).
package unnamed;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's EGL driver under GlRenderer (a Robolectric shadow): the host offers an
 * OpenGL ES 2 config, as a device does. Nothing is drawn.
 */
@Implements(GlRenderer.class)
public class ShadowGlRenderer {
    @Implementation
    protected boolean supportsGles2() {
        return true;
    }
}
