package unnamed;

/**
 * Marks a channel of requests to the analytics server.
 */
public interface RequestChannel<T> {
}
