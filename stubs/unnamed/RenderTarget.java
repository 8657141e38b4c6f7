// Stand-in for the mtmvcore GL host (gdx-like backend): the surface being rendered to.
package unnamed;

public interface RenderTarget {
    int getWidth();

    int getHeight();

    void requestRender2();
}
