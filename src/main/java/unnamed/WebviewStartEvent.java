package unnamed;

/**
 * The invisible account web activity has started loading its page.
 */
public class WebviewStartEvent {
}
