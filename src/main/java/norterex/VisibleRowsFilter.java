package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class VisibleRowsFilter implements EdtResult
{
	final LogPanel2 logController;

	VisibleRowsFilter(LogPanel2 logController)
	{
		this.logController = logController;
	}

	@Override
	public void runInEdt(@NotNull DialogParent parent)
	{
		// Forces a refresh before the rows are read, so the snapshot below is current.
		this.logController.controller.reload();
		// Gathers the revisions of the selected rows; then every row with one of those revisions is
		// removed, as the commit chooser of Git does with its selected rows.
		Set<TextSource2> sourceRevisions = new HashSet<TextSource2>();
		for (GraphRevision row : this.logController.tableModel.getSelection())
		{
			LogEntry entry = row.getLogEntry();
			if (entry != null)
				sourceRevisions.add(entry.getRevision());
		}

		List<GraphRevision> rowsToRemove = new ArrayList<GraphRevision>();
		for (GraphRevision row : this.logController.tableModel.getRows())
		{
			LogEntry entry = row.getLogEntry();
			if (entry != null)
			{
				TextSource2 sourceRevision = entry.getRevision();
				if (sourceRevisions.contains(sourceRevision))
					rowsToRemove.add(row);
			}
		}

		// Skips removeRows when nothing matched; updateView runs either way.
		if (rowsToRemove.size() > 0)
			this.logController.tableModel.removeRows(rowsToRemove, true);
		this.logController.tableModel.updateView();
	}
}
