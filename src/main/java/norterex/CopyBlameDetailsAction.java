package norterex;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Copies one tab-separated row per chosen blame row to the clipboard: short sha, author, date and
 * commit summary of the commit that last changed the line.
 */
class CopyBlameDetailsAction extends UiAction {
	private final List rows;
	private final Display display;
	private final DateFormat dateFormat;

	CopyBlameDetailsAction(@NotNull BlameViewPanel panel, @NotNull String caption, @NotNull List rows, @NotNull Display display,
	                       @NotNull DateFormat dateFormat) {
		super(caption);
		this.rows = rows;
		this.display = display;
		this.dateFormat = dateFormat;
	}

	@Override
	protected void executeAction() {
		final StringBuilder text = new StringBuilder();
		for (Object row : rows) {
			if (text.length() > 0) {
				text.append("\n");
			}
			final StateItem line = (StateItem) ((IndexedValue) row).getValue();
			final GitCommitInfo commit = line != null ? line.getView() : null;
			if (commit == null) {
				text.append("<unknown>\t<unknown>\t<unknown>\t<unknown>");
				continue;
			}
			text.append(ShortSha.shortenSource(commit.getCommitId()));
			text.append("\t");
			text.append(TextUtils.trimToEmpty(GitCommitInfo.getAuthorLabel(commit)));
			text.append("\t");
			text.append(commit.getAuthorDate() != null ? dateFormat.format(commit.getAuthorDate()) : "");
			text.append("\t");
			text.append(TextUtils.trimToEmpty(TextSummary.summarizeLong(commit.getMessage())));
		}
		DpiUtil.copyToClipboard(text.toString(), display);
	}
}
