package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows of the line history table of the annotate view, oldest first, and the format of their
 * dates.
 */
public final class LineHistoryModel {

	@NotNull
	private final List entries;

	@NotNull
	private final DateFormat dateFormat;

	public LineHistoryModel(@NotNull List entries, @NotNull DateFormat dateFormat) {
		this.entries = new ArrayList(entries);
		this.dateFormat = dateFormat;
	}

	@Override
	public String toString() {
		return entries.size() + " line history entries";
	}
}
