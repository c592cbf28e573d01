/*
 * Forwards each change of the confirmation checkbox to the owning tool editor panel. The panel
 * then recomputes which fields are enabled, so the message field follows the checkbox.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConfirmationToggleListener implements EditorListener {
	final ToolEditorPanel owner;
	
	ConfirmationToggleListener(ToolEditorPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void editorChanged(@NotNull CheckableEditor editor) {
		if(editor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			this.owner.updateFieldStates();
		}
	}
}
