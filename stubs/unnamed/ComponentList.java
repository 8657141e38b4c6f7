// Stand-in for the mtmvcore GL host (gdx-like backend): its array type, with a public size field.
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class ComponentList<T> implements Iterable<T> {
    private final ArrayList<T> items = new ArrayList<>();
    public int size;

    public void add(T item) {
        items.add(item);
        size = items.size();
    }

    public void addAll(ComponentList<T> other) {
        items.addAll(other.items);
        size = items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    public void clear() {
        items.clear();
        size = 0;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
