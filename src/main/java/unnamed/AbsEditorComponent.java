/*
 * Base class for add-on components that an MVEditorImpl drives through a fixed lifecycle:
 * attachEditor once the editor is set up, attachTimeLine and setEditable(true) each time a
 * timeline is built, applyEditInfo after that, detachTimeLineForReCreate before a timeline is
 * replaced, and setEditable(false) then release on destroy. Each public final entry point stores
 * or clears its own state and then calls the matching protected on... hook, which subclasses
 * override. The default hooks only log.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

/**
 * <p>
 * 编辑器对外扩展组件, 可关联编辑器与时间线.
 * </p>
 *
 */
public abstract class AbsEditorComponent<EditorComponentEditInfo extends ReservedModel> {

    /**
     * Set by attachEditor and cleared by release, so it is null before attach and after release.
     */
    private MVEditor editor;
    private EditorComponentEditInfo editInfo;
    private MTMVTimeLine timeLine;
    private SpeedTimeConverter timeConverter;

    protected AbsEditorComponent(@NonNull EditorComponentEditInfo editInfo) {
        this.editInfo = editInfo;
    }

    /**
     * The converter is copied from the editor before onAttachEditor runs, so a subclass hook can
     * already use getEditor and getTimeConverter.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void attachEditor(@NonNull MVEditor editor) {
        PlayerLog2.info("AbsEditorComponent", "attachEditor");
        this.editor = editor;
        this.timeConverter = this.editor.getTimeConverter();
        onAttachEditor(editor);
    }

    /**
     * 将Editor attach
     */
    protected void onAttachEditor(@NonNull MVEditor editor) {
        PlayerLog2.info("AbsEditorComponent", "onAttachEditor");
    }

    protected MVEditor getEditor() {
        return editor;
    }

    /**
     * Starts false, so a component is not editable until the editor reports a finished timeline;
     * isEditable logs every false read.
     */
    private boolean editable = false;

    protected boolean isEditable() {
        if (!editable) {
            PlayerLog2.info("AbsEditorComponent", "isEditable: false");
        }
        return editable;
    }

    /**
     * 是否可编辑时间线,即只有当时间线生成完毕后,才能修改时间线相关数据源。
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setEditable(boolean editable) {
        PlayerLog2.info("AbsEditorComponent", "setEditable :" + editable);
        this.editable = editable;
    }

    /**
     * The editor reference is cleared before onRelease, so getEditor returns null inside the hook,
     * while the timeline is cleared only after it.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void release() {
        PlayerLog2.info("AbsEditorComponent", "release");
        this.editor = null;
        onRelease();
        this.timeLine = null;
    }


    protected void onRelease() {
        PlayerLog2.info("AbsEditorComponent", "onRelease");
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void applyEditInfo() {
        PlayerLog2.info("AbsEditorComponent", "applyEditInfo");
        onApplyEditInfo();
    }

    protected void onApplyEditInfo() {
        PlayerLog2.info("AbsEditorComponent", "onApplyEditInfo");
    }

    /**
     * 将要暂停
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void onPauseEditor(boolean state) {
        PlayerLog2.info("AbsEditorComponent", "onPauseBeforeSuper " + state);
    }


    public SpeedTimeConverter getTimeConverter() {
        return timeConverter;
    }

    /**
     * 关联编辑器上的TimeLine
     *
     * @param timeLine 时间线
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void attachTimeLine(MTMVTimeLine timeLine) {
        PlayerLog2.info("AbsEditorComponent", "attachTimeLine");
        this.timeLine = timeLine;
        onAttachTimeLine();
    }

    protected void onAttachTimeLine() {
        PlayerLog2.info("AbsEditorComponent", "onAttachTimeLine");
    }

    /**
     * 去除编辑器关联的时间线
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void detachTimeLineForReCreate() {
        // The hook runs while the old timeline is still stored; the field is cleared afterwards.
        PlayerLog2.info("AbsEditorComponent", "detachTimeLineForReCreate");
        onDetachTimeLineForReCreate();
        this.timeLine = null;
    }

    protected void onDetachTimeLineForReCreate() {
        PlayerLog2.info("AbsEditorComponent", "onDetachTimeLineForReCreate");
    }
}
