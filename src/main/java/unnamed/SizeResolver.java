package unnamed;

/**
 * GlTextureView passes its raw measure specs here, not decoded sizes.
 */
public interface SizeResolver
{
    Size2 calculate(int measuredWidth, int measuredHeight);

    class Size2 {
        public final int width;
        public final int height;
        public Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
