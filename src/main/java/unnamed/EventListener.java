/*
 * Receives events as an integer code together with a text message.
 */
package unnamed;

public interface EventListener {
    
    void onEvent(int what, String message);
}
