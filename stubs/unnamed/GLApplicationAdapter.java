// Stand-in for the mtmvcore GL host (gdx-like backend): the application listener the renderer drives
// (create, resize, render, pause, resume, dispose, touches); every callback does nothing by default.
package unnamed;

public abstract class GLApplicationAdapter {
    public void create() {
    }

    public void resize(int width, int height) {
    }

    public void render() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void dispose() {
    }

    public void touchDown(int id, float x, float y) {
    }

    public void touchUp(int id, float x, float y) {
    }

    public void touchCancel(int[] ids, float[] xs, float[] ys) {
    }

    public void touchMove(int[] ids, float[] xs, float[] ys) {
    }

    public void onPaused() {
    }
}
