package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Copies the commit ids of the chosen blame rows to the clipboard, one a line.
 */
class CopyShaAction extends UiAction {
	private final List rows;
	private final Display display;

	CopyShaAction(@NotNull BlameViewPanel panel, @NotNull String caption, @NotNull List rows, @NotNull Display display) {
		super(caption);
		this.rows = rows;
		this.display = display;
	}

	@Override
	protected void executeAction() {
		final StringBuilder text = new StringBuilder();
		for (Object row : rows) {
			final StateItem line = (StateItem) ((IndexedValue) row).getValue();
			final GitCommitInfo commit = line != null ? line.getView() : null;
			if (commit == null) {
				continue;
			}
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(commit.getCommitId().getValue());
		}
		DpiUtil.copyToClipboard(text.toString(), display);
	}
}
