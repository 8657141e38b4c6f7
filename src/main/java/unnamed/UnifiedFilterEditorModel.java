/*
 * Serves as the model type for the preview filter controller and adds no members of its own.
 */
package unnamed;

public class UnifiedFilterEditorModel extends ReservedModel {
}
