package unnamed;

/** Stands in for the GL library's mutable size. */
public class Size2 {
    public int width;
    public int height;
}
