package unnamed;

import android.view.View;

/**
 * Click listener of the message item bindings: hands a click on to the binding with the target's id.
 */
public class ClickHandler implements View.OnClickListener {

    public interface ClickHandlerListener {
        void handleClick(int targetId, View view);
    }

    private final ClickHandlerListener listener;
    private final int targetId;

    public ClickHandler(ClickHandlerListener listener, int targetId) {
        this.listener = listener;
        this.targetId = targetId;
    }

    @Override
    public void onClick(View view) {
        // This passes the id given at construction, not view.getId(), so one class serves many
        // targets.
        listener.handleClick(targetId, view);
    }
}
