package unnamed;

/**
 * The account web page was left by a user who asked to be notified of logout.
 */
public class LogoutEvent {
}
