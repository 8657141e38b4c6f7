package unnamed;

import java.util.List;

/**
 * Parts published to one kind of SDK signal.
 */
public interface Channel<T> {
    void publish(T item);

    int size();

    T first();

    List<T> all();
}
