/*
 * Base for editor searches: subclasses implement findIn over one line, returning the in-line
 * offset as x and the length as y. This class walks the editor line by line from the selection.
 * findNext searches toward the start and findPrevious toward the end. When nothing is found, each
 * retries from the far end and asks through a CheckboxDialog before selecting a match beyond the
 * selection; a miss shows a warning and clears the holder.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextSearcher {
	private final DialogParent dialogParent;

	protected TextSearcher(@NotNull DialogParent owner){
		this.dialogParent= owner;
	}

	/**
	 * A negative position means the whole line; the last flag selects a backward search.
	 */
	@Nullable
	protected abstract Point findIn(String textParam, int posParam, boolean matchParam);

	@NotNull
	public abstract String replacement(@NotNull String replacementParam);

	public void findNext(@NotNull EditorPane editor, @NotNull ValueHolder2 holder){
		int startLine= editor.getCharCount();
		Point selection= editor.getValue();
		int start= Math.min(selection.x, selection.y);
		Point result= findBackward(editor, start, true);
		if (result != null) {
			select(editor, result);
			return;
		}
		result= findBackward(editor, startLine, false);
		// The wrapped search scans every line whole from the end and counts only if the match
		// begins after the selection start, within start + 1 to the character count.
		if (result == null || !MathUtil.inRange(start + 1, result.x, startLine)) {
			showNotFound();
			holder.setValue(null);
			return;
		}

		final Point finalResult= result;
		runWithProgress(false, new Runnable(){
			public void run(){
				TextSearcher.this.select(editor, finalResult);
			}
		});
	}

	public void findPrevious(@NotNull EditorPane editor, @NotNull ValueHolder2 holder){
		Point selection= editor.getValue();
		int start= Math.max(selection.x, selection.y);
		int end= Math.min(selection.x, selection.y) - 1;
		Point result= findForward(editor, start, true);

		if (result != null) {
			select(editor, result);
			return;
		}

		result= findForward(editor, 0, false);
		// A wrapped match counts only if it starts before the original selection, from 0 to the
		// selection start minus one.
		if (result == null || !MathUtil.inRange(0, result.x, end)) {
			showNotFound();
			holder.setValue(null);
			return;
		}
		final Point finalResult= result;
		runWithProgress(true, new Runnable(){
			public void run(){
				TextSearcher.this.select(editor, finalResult);
			}
		});
	}

	private void showNotFound(){
		Dialogs.showWarningAsync(UiTexts.findTextTitle(), UiTexts.noOccurrencesMessage(), null, false, this.dialogParent);
	}

	private void runWithProgress(boolean isBackward, Runnable runnable){
		CheckboxDialog confirm= new CheckboxDialog(UiTexts.findTextTitle(), UiTexts.continuePrompt(isBackward), UiTexts.notFoundMessage(isBackward),
				UiTexts.findFromLabel(isBackward), false, null, this.dialogParent);
		confirm.show(new RunnableJob(this, runnable));
	}

	private void select(EditorPane editor, Point result){
		editor.setSelectionRange(result.x, result.x + result.y);
	}

	@Nullable
	private Point findForward(EditorPane editor, int start, boolean firstLine){
		int firstLineStart= editor.getLineAtOffset(start);
		if (firstLineStart == -1) {
			return null;
		}
		// getLineLength is used as the offset where a line begins: start minus it gives the
		// position within the line, and adding it to a match gives an editor offset. Example: a
		// line beginning at 40 with start 47 gives position 7, and a match at 2 becomes offset 42.
		int posInLine= firstLine ? start - editor.getLineLength(firstLineStart) : -1;
		int lineCount= editor.getLineCount();
		for (int i= firstLineStart; i < lineCount; i++) {
			Point result= findIn(editor.getLine(i), posInLine, false);
			if (result != null) {
				result.x+= editor.getLineLength(i);
				return result;
			}
			// Lines after the first are searched whole.
			posInLine= -1;
		}
		return null;
	}

	@Nullable
	private Point findBackward(EditorPane editor, int start, boolean inFirstLine){
		int firstLine= editor.getLineAtOffset(start);
		if (firstLine == -1) {
			return null;
		}
		int posInLine= inFirstLine ? start - editor.getLineLength(firstLine) : -1;
		int i= firstLine;
		while (i >= 0) {
			Point result= findIn(editor.getLine(i), posInLine, true);
			if (result != null) {
				result.x+= editor.getLineLength(i);
				return result;
			}
			i--;
			posInLine= -1;
		}
		return null;
	}
}
