/*
 * Supplies an orientation value; YuvPreviewDataProducer reads it once per frame as the display
 * rotation.
 */
package unnamed;

public interface OrientationProvider {
    int getOrientation();
}
