package norterex;

/**
 * A scroll position of a text view given by a line: the line in the middle of the visible area,
 * and the line of the caret.
 */
public final class LinePosition extends ScrollMarker {

	private final int line;
	private final int caretLine;

	public LinePosition(int line, int caretLine) {
		this.line = line;
		this.caretLine = caretLine;
	}

	public int getLine() {
		return line;
	}

	public int getCaretLine() {
		return caretLine;
	}

	@Override
	public String toString() {
		return "line " + line + ", caret " + caretLine;
	}
}
