// Stand-in for the GL engine's render options.
package unnamed;

/** Stands in for the GL engine's render options (filters applied to the output). */
public class RenderOption {
}
