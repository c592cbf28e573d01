/*
 * Supplies the fixed English texts for the editor's actions, dialogs and prompts: titles, labels,
 * tooltips and messages, each returned as a constant string. The find, go-to-line and
 * find-and-replace button labels are built from the matching plain labels through
 * DialogStrings.appendEllipsis, so editing a plain label changes its button too.
 */
package norterex;

public final class UiTexts {
	/**
	 * Returns a text given in place; like the other texts here it stays English.
	 */
	public static String get(String text) {
		return text;
	}

	/**
	 * Title and label of the next-change action are the same text, while the previous-change label
	 * is the shortened "Prev. Change".
	 */
	public static String nextChangeTitle() {
		return "Next Change";
	}

	public static String nextChangeLabel() {
		return "Next Change";
	}

	public static String nextChangeTooltip() {
		return "Go to next change.";
	}

	public static String previousChangeTitle() {
		return "Previous Change";
	}

	public static String previousChangeLabel() {
		return "Prev. Change";
	}

	public static String previousChangeTooltip() {
		return "Go to previous change.";
	}

	public static String textToFind() {
		return "Text to Find";
	}

	public static String caseSensitiveLabel() {
		return "Case sensitive";
	}

	public static String regexSearchLabel() {
		return "Regular Expression search";
	}

	public static String findTextTitle() {
		return "Find Text";
	}

	public static String findLabel() {
		return "Find";
	}

	public static String findNextLabel() {
		return "Find Next";
	}

	public static String findPreviousLabel() {
		return "Find Previous";
	}

	/**
	 * Generic no-result message; notFoundMessage below names which end of the document was
	 * reached.
	 */
	public static String noOccurrencesMessage() {
		return "No (more) occurrences have been found.";
	}

	/**
	 * Undo has a tooltip here, while redo, copy, cut and paste have only labels.
	 */
	public static String undoLabel() {
		return "Undo";
	}

	public static String undoTooltip() {
		return "Undo last change.";
	}

	public static String redoLabel() {
		return "Redo";
	}

	public static String copyLabel() {
		return "Copy";
	}

	public static String cutLabel() {
		return "Cut";
	}

	public static String pasteLabel() {
		return "Paste";
	}

	public static String takeLeftBlockLabel() {
		return "Take Left Block";
	}

	public static String takeLeftLabel() {
		return "Take Left";
	}

	/**
	 * Tooltip for taking the left block; takeRightTooltip below mirrors it for the other
	 * direction.
	 */
	public static String takeLeftTooltip() {
		return "Take the left block to the right. Depending on the left block, this will insert, replace or delete at the right.";
	}

	public static String takeRightBlockLabel() {
		return "Take Right Block";
	}

	public static String takeRightLabel() {
		return "Take Right";
	}

	public static String takeRightTooltip() {
		return "Take the right block to the left. Depending on the right block, this will insert, replace or delete at the left.";
	}

	public static String leftBesideRightLabel() {
		return "Left Beside Right";
	}

	public static String leftAboveRightLabel() {
		return "Left Above Right";
	}

	public static String findButtonLabel() {
		return DialogStrings.appendEllipsis(findLabel());
	}

	public static String goToLineButtonLabel() {
		return DialogStrings.appendEllipsis(goToLineLabel());
	}

	public static String goToLineLabel() {
		return "Go to Line";
	}

	public static String lineNumberLabel() {
		return "Line Number";
	}

	public static String synchronizeScrollingLabel() {
		return "Synchronize Scrolling";
	}

	/**
	 * Short labels whose angle bracket shows the search direction, backward for findBackLabel and
	 * forward for findForwardLabel.
	 */
	public static String findBackLabel() {
		return "< Find";
	}

	public static String findForwardLabel() {
		return "Find >";
	}

	public static String findAndReplaceButtonLabel() {
		return DialogStrings.appendEllipsis(findAndReplaceLabel());
	}

	public static String replaceWithLabel() {
		return "Replace With";
	}

	public static String findAndReplaceLabel() {
		return "Find and Replace";
	}

	public static String replaceLabel() {
		return "Replace";
	}

	/**
	 * true asks about continuing from the beginning, false about continuing from the end.
	 */
	public static String continuePrompt(boolean fromBeginning) {
		return fromBeginning ? "Do you want to continue from the beginning of the document?"
				: "Do you want to continue from the end of the document?";
	}

	/**
	 * true reports reaching the end of the document, false reports reaching the beginning.
	 */
	public static String notFoundMessage(boolean untilEnd) {
		return untilEnd ? "No occurrences have been found until the end of the document."
				: "No occurrences have been found until the beginning of the document.";
	}

	/**
	 * true selects the from-beginning label, false the from-end label.
	 */
	public static String findFromLabel(boolean fromBeginning) {
		return fromBeginning ? "Find from Beginning" : "Find from End";
	}

	public static String showLongLinesLabel() {
		return "Show Long Current Lines";
	}

	public static String compactChangeDisplayLabel() {
		return "Compact Change Display";
	}

	public static String showCurrentLinesLabel() {
		return "Show Current Lines";
	}

	/**
	 * Label and tooltip pairs for saving and removing the current pattern in the history.
	 */
	public static String getSavePatternLabel() {
		return "Save Pattern";
	}

	public static String getSavePatternTip() {
		return "Save the current pattern to the history.";
	}

	public static String getRemovePatternLabel() {
		return "Remove Pattern";
	}

	public static String getRemovePatternTip() {
		return "Remove the current pattern from the history.";
	}

}
