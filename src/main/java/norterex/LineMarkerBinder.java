package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Binds the caret and Enter key behaviour chosen in the preferences (smart Home, line-bound
 * Ctrl+Home/End and Left/Right, smart Enter) to a text editor. The behaviour is read on every key,
 * so changed preferences apply at once; keys the behaviour does not change are left to the text.
 */
final class LineMarkerBinder implements VerifyKeyListener {

	@NotNull
	private final StyledText text;
	@NotNull
	private final BackgroundProvider behavior;

	private LineMarkerBinder(@NotNull StyledText text, @NotNull BackgroundProvider behavior) {
		this.text = text;
		this.behavior = behavior;
	}

	public static void bind(@NotNull StyledText text, @NotNull BackgroundProvider behavior) {
		text.addVerifyKeyListener(new LineMarkerBinder(text, behavior));
	}

	@Override
	public void verifyKey(VerifyEvent event) {
		if (!event.doit) {
			return;
		}

		final int modifiers = event.stateMask & SWT.MODIFIER_MASK;
		final boolean shift = (modifiers & SWT.SHIFT) != 0;
		final int otherModifiers = modifiers & ~SWT.SHIFT;

		switch (event.keyCode) {
		case SWT.HOME:
			if (otherModifiers == 0 && behavior.isSmartHome()) {
				event.doit = false;
				moveCaret(smartHomeOffset(), shift);
			}
			else if (otherModifiers == SWT.MOD1 && behavior.isHomeEndToLineNotDocument()) {
				event.doit = false;
				moveCaret(lineStart(), shift);
			}
			break;
		case SWT.END:
			if (otherModifiers == SWT.MOD1 && behavior.isHomeEndToLineNotDocument()) {
				event.doit = false;
				moveCaret(lineEnd(), shift);
			}
			break;
		case SWT.ARROW_LEFT:
			if (otherModifiers == 0 && behavior.isCursorLeftRightLimitToLine()
			    && text.getCaretOffset() == lineStart() && (shift || text.getSelectionCount() == 0)) {
				event.doit = false;
			}
			break;
		case SWT.ARROW_RIGHT:
			if (otherModifiers == 0 && behavior.isCursorLeftRightLimitToLine()
			    && text.getCaretOffset() == lineEnd() && (shift || text.getSelectionCount() == 0)) {
				event.doit = false;
			}
			break;
		case SWT.CR:
		case SWT.KEYPAD_CR:
			if (modifiers == 0 && text.getEditable()
			    && (behavior.isSmartEnterAutoIndent() || behavior.isSmartEnterDeleteWhitespace())) {
				event.doit = false;
				smartEnter();
			}
			break;
		default:
			break;
		}
	}

	private int caretLine() {
		return text.getLineAtOffset(text.getCaretOffset());
	}

	private int lineStart() {
		return text.getOffsetAtLine(caretLine());
	}

	private int lineEnd() {
		final int line = caretLine();
		return text.getOffsetAtLine(line) + text.getLine(line).length();
	}

	/**
	 * The first non-blank character of the line, or the line start when the caret is already
	 * there (or the line is blank).
	 */
	private int smartHomeOffset() {
		final int start = lineStart();
		final int firstNonBlank = start + indentationOf(text.getLine(caretLine())).length();
		return text.getCaretOffset() == firstNonBlank ? start : firstNonBlank;
	}

	/**
	 * Moves the caret; with extend, the selection grows from its anchor to the new offset.
	 */
	private void moveCaret(int offset, boolean extend) {
		if (extend) {
			final int caret = text.getCaretOffset();
			final org.eclipse.swt.graphics.Point selection = text.getSelection();
			final int anchor = text.getSelectionCount() == 0 ? caret : (caret == selection.x ? selection.y : selection.x);
			text.setSelection(anchor, offset);
		}
		else {
			text.setSelection(offset);
		}
		text.showSelection();
	}

	private void smartEnter() {
		final String delimiter = text.getLineDelimiter();
		final org.eclipse.swt.graphics.Point selection = text.getSelection();
		int start = selection.x;
		int end = selection.y;

		final int line = text.getLineAtOffset(start);
		final int lineOffset = text.getOffsetAtLine(line);
		final String lineText = text.getLine(line);

		if (behavior.isSmartEnterDeleteWhitespace()) {
			// The blanks on both sides of the caret go; text after them moves to the new line.
			while (start > lineOffset && isBlank(lineText.charAt(start - lineOffset - 1))) {
				start--;
			}
			final int endLine = text.getLineAtOffset(end);
			final int endLineOffset = text.getOffsetAtLine(endLine);
			final String endLineText = text.getLine(endLine);
			while (end - endLineOffset < endLineText.length() && isBlank(endLineText.charAt(end - endLineOffset))) {
				end++;
			}
		}

		String indentation = "";
		if (behavior.isSmartEnterAutoIndent()) {
			indentation = indentationForLine(line, start - lineOffset);
		}

		final String insertion = delimiter + indentation;
		text.replaceTextRange(start, end - start, insertion);
		text.setSelection(start + insertion.length());
		text.showSelection();
	}

	/**
	 * The indentation of the given line, cut at the caret column; when empty lines are skipped
	 * and the line is blank, the indentation of the nearest non-blank line above.
	 */
	@NotNull
	private String indentationForLine(int line, int column) {
		int current = line;
		String lineText = text.getLine(current);
		if (behavior.isSmartEnterIgnoreEmptyLinesForIndentation()) {
			while (current > 0 && lineText.trim().isEmpty()) {
				current--;
				lineText = text.getLine(current);
			}
			if (current != line) {
				return indentationOf(lineText);
			}
		}
		final String indentation = indentationOf(lineText);
		return indentation.length() > column ? indentation.substring(0, Math.max(0, column)) : indentation;
	}

	@NotNull
	private static String indentationOf(@NotNull String line) {
		int i = 0;
		while (i < line.length() && isBlank(line.charAt(i))) {
			i++;
		}
		return line.substring(0, i);
	}

	private static boolean isBlank(char c) {
		return c == ' ' || c == '\t';
	}
}
