/*
 * Action tied to the active editor of an EditorGroup. It subscribes to the group in its
 * constructor and re-evaluates enablement on every group change. It is enabled only when the base
 * allows it, an editor exists and accepts approves it, and then it passes that editor to perform.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class SelectionActionBase extends UiAction implements GroupChangeListener {
	private final EditorGroup selectionHolder;

	protected SelectionActionBase(@NotNull EditorGroup holder){
		this.selectionHolder= holder;
		holder.addGroupListener(this);
	}

	@Override
	public final void notifyGroupChanged(EditorGroup group){
		refreshEnabled();
	}

	@Override
	protected final boolean canEnable(){
		if (!super.canEnable()) {
			return false;
		}
		EditorPane editor= this.selectionHolder.getEditor();
		return editor != null && accepts(editor);
	}

	@Override
	public final void executeAction(){
		EditorPane editor= this.selectionHolder.getEditor();
		// A missing editor makes the run return instead of calling perform with null.
		if (editor == null) {
			return;
		}
		perform(editor);
	}

	protected abstract boolean accepts(EditorPane editorPane);

	protected abstract void perform(EditorPane editorPane);
}
