// Stand-in for the camera SDK's configurable component.
package unnamed;

/**
 * Stand-in for the camera SDK's configurable component: a camera feature with an optional config,
 * registered so the camera carries it; it adds no behaviour of its own.
 */
public class ConfigurableComponent extends CameraFeature {

    public static class Config {
    }

    public ConfigurableComponent(Config config, boolean enabled) {
    }
}
