/*
 * Text source backed by two line arrays, one for each side, which are held by reference rather
 * than copied. It reports their lengths, returns single lines with bounds checks, and builds a
 * LineSequence2 from both arrays on request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StringArrayPair implements TextSequence {
	private final String[] leftLines;
	private final String[] rightLines;

	public StringArrayPair(@NotNull String[] leftLines, @NotNull String[] rightLines) {
		// A null array fails fast, with the argument index in the message: 0 for left and 1 for
		// right.
		if (leftLines == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (rightLines == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		this.leftLines = leftLines;
		this.rightLines = rightLines;
	}

	@NotNull
	public LineSequence2 createSequence(@NotNull CancelChecker checker) {
		if (checker == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		LineSequence2 result = LineSequence2.create(leftLines, rightLines, checker);
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}

	public int getLeftLength() {
		return leftLines.length;
	}

	public int getRightLength() {
		return rightLines.length;
	}

	@NotNull
	public String getLeftLine(int index) {
		// An out-of-range index throws AssertFailedException with the index and the length; index
		// 5 on a 3-line array gives the message "5 3".
		if (index < 0 || index >= leftLines.length) {
			throw new AssertFailedException(index + " " + leftLines.length);
		}
		String result = leftLines[index];
		// A null element in the array is reported as an IllegalStateException rather than
		// returned.
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}

	@NotNull
	public String getRightLine(int index) {
		if (index < 0 || index >= rightLines.length) {
			throw new AssertFailedException(index + " " + rightLines.length);
		}
		String result = rightLines[index];
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}
}
