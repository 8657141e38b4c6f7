package unnamed;

/**
 * The camera add-on for still captures; CameraImpl takes the picture itself, so it adds no hook.
 */
public class ImageCaptureManagerFactory extends CameraFeature {
}
