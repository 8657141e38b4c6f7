/*
 * Keeps an ordered list of editor components and forwards the pause state to each of them in the
 * order they were added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * EditorComponent的事件分发器
 */
public class EditorComponentEventDispatcher {

    private static final String TAG = "EditorComponentEventDispatcher";

    private final List<AbsEditorComponent> components = new ArrayList<>();

    /**
     * Appends rather than replaces, so adding the same component twice registers it twice. A null
     * or empty list is only logged.
     */
    public void addComponents(List<AbsEditorComponent> editorComponentList) {
        if (editorComponentList == null || editorComponentList.isEmpty()) {
            PlayerLog2.info(TAG, "addEditorComponent is null");
        } else {
            components.addAll(editorComponentList);
        }
    }

    public void clearComponents() {
        components.clear();
    }

    /**
     * 在OnPause前，dispatcher 给所有的 Component 发送 onPause 事件
     *
     * @param pause 是否暂停
     */
    public void notifyOnPause(boolean pause) {
        PlayerLog2.info(TAG, "notifyOnPauseBeforeSuper " + pause);
        // With no registered components the call logs and returns without forwarding anything.
        if (components.isEmpty()) {
            PlayerLog2.info(TAG, "editorComponent is empty");
            return;
        }
        for (AbsEditorComponent component : components) {
            component.onPauseEditor(pause);
        }
    }

}
