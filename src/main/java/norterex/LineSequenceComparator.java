package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a text into lines, for the comparison of versions, and compares the lines of two such
 * texts: two lines are equal when their bytes are.
 */
public class LineSequenceComparator implements ElementComparator {

	private static final int DEFAULT_BUFFER_SIZE = 64 * 1024;

	@NotNull
	private final LineSequence left;
	@NotNull
	private final LineSequence right;

	public LineSequenceComparator(@NotNull LineSequence left, @NotNull LineSequence right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * Reads the whole stream and splits it at CR, LF or CRLF, dropping the delimiters; a text that
	 * ends with a line break has no trailing empty line, and an empty text has no lines. The
	 * buffer is used for reading; an empty one is replaced by a buffer of a default size. The
	 * stream is not closed.
	 */
	@NotNull
	public static LineSequence read(@NotNull InputStream input, @NotNull byte[] buffer) throws IOException {
		final byte[] chunk = buffer.length > 0 ? buffer : new byte[DEFAULT_BUFFER_SIZE];
		final ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (int count = input.read(chunk); count >= 0; count = input.read(chunk)) {
			content.write(chunk, 0, count);
		}
		return split(content.toByteArray());
	}

	@NotNull
	private static LineSequence split(@NotNull byte[] bytes) {
		final LineSequence lines = new LineSequence();
		int start = 0;
		int i = 0;
		while (i < bytes.length) {
			final byte b = bytes[i];
			if (b == '\n' || b == '\r') {
				lines.add(new LineHash(0L, Arrays.copyOfRange(bytes, start, i)));
				i++;
				if (b == '\r' && i < bytes.length && bytes[i] == '\n') {
					i++;
				}
				start = i;
			} else {
				i++;
			}
		}
		if (start < bytes.length) {
			lines.add(new LineHash(0L, Arrays.copyOfRange(bytes, start, bytes.length)));
		}
		return lines;
	}

	@NotNull
	public LineSequence getLeft() {
		return left;
	}

	@NotNull
	public LineSequence getRight() {
		return right;
	}

	@Override
	public int getLeftCount() {
		return left.size();
	}

	@Override
	public int getRightCount() {
		return right.size();
	}

	@Override
	public boolean linesEqual(int leftIndex, int rightIndex) {
		return left.getLine(leftIndex).equals(right.getLine(rightIndex));
	}

	@Override
	public boolean sameLeftLine(int index1, int index2) {
		return left.getLine(index1).equals(left.getLine(index2));
	}

	@Override
	public boolean sameRightLine(int index1, int index2) {
		return right.getLine(index1).equals(right.getLine(index2));
	}
}
