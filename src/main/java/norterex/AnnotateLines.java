/*
 * Collects the annotation lines of one commit in insertion order and hands them out by index or as
 * a read-only view. addLine builds a new line from raw bytes and always sets the owning commit as
 * its filter commit. appendLine reuses an existing line, calls carry on it, and sets the filter
 * commit only when filtering is enabled. interpolate maps a value proportionally from one integer
 * range onto another.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AnnotateLines {

	private final AnnotatedCommit commit;
	private final TimeRange timeRange;
	private final List lines;
	private final boolean filterEnabled;

    /**
     * Requires start <= value <= end. Example: range 0..10, value 5, target 0..100 gives fraction
     * 0.5 and result 50. A negative target width counts as zero.
     */
    public static int interpolate(int start, int end, int value, int targetStart, int targetEnd) {
		Assertions.check(start <= value);
		Assertions.check(value <= end);

        // With the assertions, end <= start means start == end, so the fraction is fixed at 0 and
        // no division by zero happens.
        float fraction = end <= start? 0: ((float) value - start) / (end - start);

        // The result is clamped to the range 0..targetEnd.
        return Math.max(0, Math.min(targetEnd, targetStart + BitUtils.roundToInt(Math.max(0, targetEnd - targetStart) * fraction)));
	}

	AnnotateLines(AnnotatedCommit commit, TimeRange timeRange, boolean filterEnabled) {
		this.commit = commit;
		this.timeRange = timeRange;
		lines = new ArrayList();
		this.filterEnabled = filterEnabled;
	}

    public AnnotateLine addLine(byte[] content, @Nullable AnnotatedCommit commit, @Nullable Charset encoding) {
		AnnotateLine line = new AnnotateLine(content, timeRange, encoding);
		line.setCommit(commit);
		lines.add(line);
        line.setFilterCommit(this.commit);
		return line;
	}

	public void appendLine(AnnotateLine line) {
		lines.add(line);
		line.carry();
		if (filterEnabled) {
            line.setFilterCommit(commit);
		}
	}

	public int getLineCount() {
		return lines.size();
	}

	public AnnotateLine getLine(int index) {
		return (AnnotateLine) lines.get(index);
	}

	public AnnotatedCommit getCommit() {
		return commit;
	}

	public int indexOfLine(AnnotateLine line) {
		return lines.indexOf(line);
	}

	/**
	 * Callers can read the list but cannot change it through this view.
	 */
	Collection getLines() {
		return Collections.unmodifiableList(lines);
	}
}
