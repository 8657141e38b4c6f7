// Stand-in for the mtmvcore GL host (gdx-like backend): a part of the application resumed and disposed
// with the GL context.
package unnamed;

public interface Component {
    void resume();

    void dispose();
}
