// Stand-in for the GL library's integer rectangle.
package unnamed;

/** Stands in for the GL library's integer rectangle: origin x, y and its size. */
public class CropRect {
    public int x;
    public int y;
    public int width;
    public int height;

    public void set(CropRect other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
    }
}
