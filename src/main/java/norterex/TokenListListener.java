/*
 * Listens to the arguments field of the tool editor panel. On each change it recomputes field
 * states, so the tool kind and enabled sections follow the variables typed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TokenListListener implements EditorListener {
	final ToolEditorPanel owner;
	
	TokenListListener(ToolEditorPanel owner) {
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
