package unnamed;

/**
 * Gives the page info of a page.
 */
public interface InfoProvider<P, I> {
    /**
     * Implementations map each page to its info.
     */
    I getPageInfo(P page);
}
