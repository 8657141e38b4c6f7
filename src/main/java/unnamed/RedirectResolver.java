/*
 * Maps a redirect request to a result whose url becomes the new dispatch address.
 */
package unnamed;

public interface RedirectResolver {
    RedirectResult resolve(RedirectRequest request);
}
