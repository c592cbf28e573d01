/*
 * Reads a whole Reader into a list of lines during construction, using the splitting callbacks of
 * LineReader3. Each line keeps its terminator, or gets the given LineEnding's value instead. The
 * three terminator-specific overrides note which kinds of terminator occurred before delegating,
 * and getLineEnding classifies the input from those notes.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LineCollector extends LineReader3 {

	/**
	 * The last entry is whatever followed the final terminator, possibly empty: "a\n" gives "a\n"
	 * and "".
	 */
	private final List		lines	= new LinkedList();
	private final String	lineSeparator;

	private boolean				hasCr;
	private boolean				hasLf;
	private boolean				hasCrLf;

	public LineCollector(@NotNull final Reader in, @Nullable final LineEnding lineEnding) throws IOException {
		if (in == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// Null keeps each terminator exactly as read.
		this.lineSeparator = (lineEnding != null ? lineEnding.getValue() : null);
		// All input is consumed here, so the lines and the terminator flags are complete once the
		// constructor returns.
		readLines(in);
	}

	@Override
	protected void onCrLine(final StringBuilder buffer) {
		hasCr = true;
		super.onCrLine(buffer);
	}

	@Override
	protected void onLfLine(final StringBuilder buffer) {
		hasLf = true;
		super.onLfLine(buffer);
	}

	@Override
	protected void onCrLfLine(final StringBuilder buffer) {
		hasCrLf = true;
		super.onCrLfLine(buffer);
	}

	@Override
	protected void onLine(final StringBuilder buffer, @Nullable final String terminator) {
		// Only the last line has a null terminator. With separator "\n", input "a\r\nb" gives
		// "a\n" and "b".
		if (terminator != null) {
			buffer.append(lineSeparator != null ? lineSeparator : terminator);
		}
		lines.add(buffer.toString());
	}

	/**
	 * Returns a copy, so changes by the caller do not affect this collector.
	 */
	public List getLines() {
		return new ArrayList(lines);
	}

	/**
	 * If exactly one kind of terminator was seen, that kind is returned. If none was seen, as with
	 * single-line input, the result is UNKNOWN. Two or more kinds give MIXED.
	 */
	@NotNull public LineEnding getLineEnding() {
		if (hasCrLf && !hasLf && !hasCr) {
	  	final LineEnding windows = LineEnding.WINDOWS;
			if (windows == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return windows;
		}
  	if (hasLf && !hasCrLf && !hasCr) {
	  	final LineEnding unix = LineEnding.UNIX;
			if (unix == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return unix;
  	}
		if (hasCr && !hasLf && !hasCrLf) {
	  	final LineEnding mac = LineEnding.MAC;
			if (mac == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return mac;
  	}
		if (!hasCrLf && !hasLf && !hasCr) {
	  	final LineEnding unknown = LineEnding.UNKNOWN;
			if (unknown == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return unknown;
  	}
  	final LineEnding mixed = LineEnding.MIXED;
		if (mixed == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return mixed;
	}
}
