// Stand-in for the mtmvcore GL host (gdx-like backend): the current application and its render target.
package unnamed;

public final class GLGlobals {
    public static volatile GLApplication app;
    public static volatile RenderTarget graphics;
}
