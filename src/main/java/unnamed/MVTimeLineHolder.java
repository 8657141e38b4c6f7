/*
 * Concrete BaseTimeLineEditor that only forwards the editor to its superclass.
 */
package unnamed;

public class MVTimeLineHolder extends BaseTimeLineEditor {

    public MVTimeLineHolder(MVEditor editor) {
        super(editor);
    }

}
