package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of the line history of the annotate view: the commit in which the selected line took
 * a form, the annotated line in that commit, and the text shown for the row. Rows that stand for
 * no line, like the repository creation, have no trace.
 */
public final class LineHistoryEntry {

	@Nullable
	private final AnnotatedCommit commit;

	@Nullable
	private final AnnotateLine trace;

	@NotNull
	private final String text;

	@Nullable
	private final String path;

	/**
	 * @param path the path of the file in the commit; null if the row stands for no file
	 */
	public LineHistoryEntry(@Nullable AnnotatedCommit commit, @Nullable AnnotateLine trace, @NotNull String text, @Nullable String path) {
		this.commit = commit;
		this.trace = trace;
		this.text = text;
		this.path = path;
	}

	/**
	 * The annotated line of the row; null if the row stands for no line.
	 */
	@Nullable
	public AnnotateLine getTrace() {
		return trace;
	}

	@Override
	public String toString() {
		return (commit != null ? commit + " " : "") + (path != null ? path + ": " : "") + text;
	}
}
