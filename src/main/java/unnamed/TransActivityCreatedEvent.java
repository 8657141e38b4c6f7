package unnamed;

/**
 * The invisible account web activity is being created.
 */
public class TransActivityCreatedEvent {
}
