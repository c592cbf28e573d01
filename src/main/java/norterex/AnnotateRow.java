package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of an annotation view: a line of the shown revision of a file and the commit it is
 * attributed to.
 */
public abstract class AnnotateRow {

	@Nullable private final AnnotatedCommit commit;
	@Nullable private final AnnotateLine line;
	@Nullable private final String fileName;
	@NotNull private final String text;

	/**
	 * @param commit the commit of a row that stands for no line; a line's own commit is used where
	 *               there is a line
	 */
	protected AnnotateRow(@Nullable AnnotatedCommit commit, @Nullable AnnotateLine line, @NotNull String text, @Nullable String fileName) {
		this.commit = commit;
		this.line = line;
		this.fileName = fileName;
		this.text = stripLineEnd(text);
	}

	/** The annotated line of the row; null if the row stands for no line. */
	@Nullable
	public AnnotateLine getLine() {
		return line;
	}

	/** The line's text without its line terminator. */
	@NotNull
	public String getLineText() {
		return text;
	}

	/** The name of the annotated file the row belongs to; null if the row stands for no file. */
	@Nullable
	public String getFileName() {
		return fileName;
	}

	/** The commit that introduced the line; null while it is not known. */
	@Nullable
	public AnnotatedCommit getCommit() {
		return line != null ? line.getCommit() : commit;
	}

	/** The commit of the revision the line was read from. */
	@Nullable
	public AnnotatedCommit getFallbackCommit() {
		return line != null ? line.getFallbackCommit() : null;
	}

	/**
	 * The commit the line was merged through, where it differs from the commit that introduced
	 * the line; null otherwise.
	 */
	@Nullable
	public AnnotatedCommit getMergedCommit() {
		AnnotatedCommit through = getFallbackCommit();
		AnnotatedCommit introduced = getCommit();
		return through != null && introduced != null && !through.equals(introduced) ? through : null;
	}

	/** The older line this row's line replaces, if it was changed in place. */
	@Nullable
	public AnnotateLine getReplacedLine() {
		return line != null ? line.getReplacedLine() : null;
	}

	@NotNull
	private static String stripLineEnd(@NotNull String text) {
		int end = text.length();
		while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
			end--;
		}
		return text.substring(0, end);
	}

	@Override
	public String toString() {
		return (fileName != null ? fileName + ": " : "") + text;
	}
}
