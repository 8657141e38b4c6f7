/*
 * Forwards file-change notifications to a listener that can be set or swapped later; while none is
 * set, changes are dropped.
 */
package unnamed;

public class DelegatingListener implements FileHelper.OnChangeListener {
    private FileHelper.OnChangeListener listener;

    public void setListener(FileHelper.OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(FileHelper helper) {
        if(listener != null) {
            listener.onChanged(helper);
        }
    }
}
