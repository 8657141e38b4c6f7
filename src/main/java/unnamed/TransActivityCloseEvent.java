package unnamed;

/**
 * The account page asked the invisible web activity to close.
 */
public class TransActivityCloseEvent {
}
