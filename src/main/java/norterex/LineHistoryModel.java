package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows of the line history table of the annotate view, oldest first, and the format of their
 * dates.
 */
public final class LineHistoryModel extends AnnotateModel {

	public LineHistoryModel(@NotNull List entries, @NotNull DateFormat dateFormat) {
		super(new ArrayList<AnnotateRow>(entries), dateFormat);
	}

	@Override
	public String toString() {
		return getRows().size() + " line history entries";
	}
}
