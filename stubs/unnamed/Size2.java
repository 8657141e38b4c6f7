// Stand-in for the GL library's mutable size.
package unnamed;

/** Stands in for the GL library's mutable size. */
public class Size2 {
    public int width;
    public int height;

    public Size2() {
    }

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
