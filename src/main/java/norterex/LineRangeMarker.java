package norterex;

/**
 * A scroll position of the annotate view given by a range of lines, which is carried over to
 * the matching lines when another version is shown.
 */
public final class LineRangeMarker extends ScrollMarker {

	private final int startLine;
	private final int endLine;

	public LineRangeMarker(int startLine, int endLine) {
		this.startLine = startLine;
		this.endLine = endLine;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	@Override
	public String toString() {
		return "lines " + startLine + "-" + endLine;
	}
}
