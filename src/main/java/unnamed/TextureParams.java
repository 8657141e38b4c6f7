/*
 * Plain holder for a texture's size and rotation. Size starts null and rotation starts at 0, and
 * the Size2 passed to setSize is stored by reference.
 */
package unnamed;

public class TextureParams {

    private Size2 size;
    private int rotation;

    public TextureParams() {
        this.rotation = 0;
        this.size = null;
    }

    public Size2 getSize() {
        return this.size;
    }

    public void setSize(Size2 size) {
        this.size = size;
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
