package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Undo and redo history of an editable text. Subclasses record each edit the user makes as the
 * edit that reverts it, and read and replace the text on request.
 */
public abstract class TextModel {

	private final int maxEdits;
	/**
	 * Edits that revert the latest changes, the most recent last.
	 */
	private final List<TextEdit> undoEdits = new ArrayList<>();
	/**
	 * Edits that repeat undone changes, the most recently undone last.
	 */
	private final List<TextEdit> redoEdits = new ArrayList<>();

	/**
	 * @param maxEdits how many edits the undo history keeps; the oldest are dropped beyond that
	 */
	protected TextModel(int maxEdits) {
		this.maxEdits = maxEdits;
	}

	/**
	 * @return the text of the given range
	 */
	@NotNull
	protected abstract String getText(int start, int length);

	/**
	 * Replaces the given range with the text.
	 */
	protected abstract void replaceText(int start, int length, @NotNull String text);

	/**
	 * @return whether the text may be changed by undo and redo now
	 */
	protected abstract boolean isEditable();

	/**
	 * Called after undo or redo replaced the given range with the text.
	 */
	protected void onTextReplaced(int start, int length, @NotNull String text) {
	}

	/**
	 * Binds the usual undo (Ctrl+Z) and redo (Ctrl+Y, Ctrl+Shift+Z) keys of the control to this
	 * history.
	 */
	protected final void attach(@NotNull Control control) {
		control.addListener(SWT.KeyDown, event -> {
			if ((event.stateMask & SWT.MOD1) == 0) {
				return;
			}
			final int key = Character.toLowerCase((char) event.keyCode);
			if (key == 'z' && (event.stateMask & SWT.SHIFT) == 0) {
				undo();
				event.doit = false;
			} else if (key == 'y' || key == 'z') {
				redo();
				event.doit = false;
			}
		});
	}

	/**
	 * Records a change the user made.
	 *
	 * @param revertingEdit the edit that reverts the change
	 */
	protected final void addEdit(@NotNull TextEdit revertingEdit) {
		undoEdits.add(revertingEdit);
		if (undoEdits.size() > maxEdits) {
			undoEdits.remove(0);
		}
		// A new change makes the undone ones unreachable.
		redoEdits.clear();
	}

	public final boolean canUndo() {
		return !undoEdits.isEmpty() && isEditable();
	}

	public final boolean canRedo() {
		return !redoEdits.isEmpty() && isEditable();
	}

	/**
	 * Reverts the latest change, if any.
	 */
	public final void undo() {
		if (canUndo()) {
			redoEdits.add(apply(undoEdits.remove(undoEdits.size() - 1)));
		}
	}

	/**
	 * Repeats the latest undone change, if any.
	 */
	public final void redo() {
		if (canRedo()) {
			undoEdits.add(apply(redoEdits.remove(redoEdits.size() - 1)));
		}
	}

	/**
	 * Forgets all changes, e.g. after the whole text was replaced.
	 */
	public final void clearHistory() {
		undoEdits.clear();
		redoEdits.clear();
	}

	/**
	 * Applies the edit and returns the edit that reverts it.
	 */
	@NotNull
	private TextEdit apply(@NotNull TextEdit edit) {
		final String replaced = getText(edit.offset, edit.length);
		replaceText(edit.offset, edit.length, edit.text);
		onTextReplaced(edit.offset, edit.text.length(), edit.text);
		return new TextEdit(edit.offset, edit.text.length(), replaced);
	}
}
