package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The rows of one annotated revision of a file, in line order, with the date format the view
 * shows their commits' dates in.
 */
public class AnnotateModel {

	@NotNull private final List<AnnotateRow> rows;
	/** The format the view shows the rows' commit dates in. */
	@NotNull private final DateFormat dateFormat;

	public AnnotateModel(@NotNull List<AnnotateRow> rows, @NotNull DateFormat dateFormat) {
		this.rows = Collections.unmodifiableList(rows);
		this.dateFormat = dateFormat;
	}

	@NotNull
	public List<AnnotateRow> getRows() {
		return rows;
	}

	/** The index of the row's line in the view; -1 if the row is not one of this model's. */
	public int lineNumberOf(@NotNull AnnotateRow row) {
		return rows.indexOf(row);
	}

	/**
	 * The commits the rows are attributed to, each once, oldest first; the placeholder for earlier
	 * history and commits without a date come first.
	 */
	@NotNull
	public List<AnnotatedCommit> getCommits() {
		final Set<AnnotatedCommit> commits = new LinkedHashSet<>();
		for (AnnotateRow row : rows) {
			final AnnotatedCommit commit = row.getCommit() != null ? row.getCommit() : row.getFallbackCommit();
			if (commit != null) {
				commits.add(commit);
			}
		}
		final List<AnnotatedCommit> sorted = new ArrayList<>(commits);
		sorted.sort(Comparator.comparing((AnnotatedCommit commit) -> !commit.isPlaceholder())
				.thenComparing(AnnotatedCommit::getDate, Comparator.nullsFirst(Comparator.naturalOrder())));
		return sorted;
	}
}
