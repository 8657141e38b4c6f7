package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link Channel} kept in publishing order; safe to read while parts are published.
 */
public abstract class TypedChannel<T> implements Channel<T> {
    private final List<T> items = new CopyOnWriteArrayList<>();

    @Override
    public void publish(T item) {
        items.add(item);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T first() {
        // Throws IndexOutOfBoundsException when nothing has been published, so check size() first.
        return items.get(0);
    }

    @Override
    public List<T> all() {
        // Returns the live list, not a copy, so callers see later publishes.
        return items;
    }
}
