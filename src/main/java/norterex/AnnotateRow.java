package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of an annotation view: a line of the shown revision of a file and the commit it is
 * attributed to.
 */
public final class AnnotateRow {

	@NotNull private final AnnotateLine line;
	@NotNull private final String fileName;
	@NotNull private final String text;

	AnnotateRow(@NotNull AnnotateLine line, @NotNull String fileName) {
		this.line = line;
		this.fileName = fileName;
		this.text = stripLineEnd(line.getText());
	}

	@NotNull
	public AnnotateLine getLine() {
		return line;
	}

	/** The line's text without its line terminator. */
	@NotNull
	public String getLineText() {
		return text;
	}

	/** The name of the annotated file the row belongs to. */
	@NotNull
	public String getFileName() {
		return fileName;
	}

	/** The commit that introduced the line; null while it is not known. */
	@Nullable
	public AnnotatedCommit getCommit() {
		return line.getCommit();
	}

	/** The commit of the revision the line was read from. */
	@Nullable
	public AnnotatedCommit getFallbackCommit() {
		return line.getFallbackCommit();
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
		return fileName + ": " + text;
	}
}
