package unnamed;

/**
 * A singly linked list of handlers.
 */
class HandlerNode<T> {
    final T handler;
    private HandlerNode<T> next;

    private HandlerNode(T handler) {
        this.handler = handler;
    }

    static <T> HandlerNode<T> of(T handler) {
        return new HandlerNode<>(handler);
    }

    void append(T handler) {
        // Each append walks to the tail, so handlers keep the order they were added in.
        HandlerNode<T> last = this;
        while (last.next != null) last = last.next;
        last.next = new HandlerNode<>(handler);
    }

    /**
     * Null at the tail.
     */
    HandlerNode<T> next() {
        return next;
    }
}
