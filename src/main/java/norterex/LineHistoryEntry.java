package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of an annotation view or of the line history of the annotate view: the commit in which
 * the line took a form, the annotated line in that commit, and the text shown for the row. Rows
 * that stand for no line, like the repository creation, have no line.
 */
public final class LineHistoryEntry extends AnnotateRow {

	/**
	 * @param path the path of the file in the commit; null if the row stands for no file
	 */
	public LineHistoryEntry(@Nullable AnnotatedCommit commit, @Nullable AnnotateLine trace, @NotNull String text, @Nullable String path) {
		super(commit, trace, text, path);
	}
}
