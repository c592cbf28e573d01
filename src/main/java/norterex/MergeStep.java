/*
 * A GraphStep for merging. describe collects the rows whose commit id is among the given merge
 * ids. It returns "merging" only when at least two such rows exist. decorate then makes each
 * collected row a parent of the given row, so describe must run first to fill mergeRows.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeStep implements GraphStep {

	private final List mergeIds;
	private List mergeRows;

	public MergeStep(@NotNull List mergeIds) {
		this.mergeIds = mergeIds;
	}

	@Nullable
	@Override
	public String describe(List rows) {
		this.mergeRows = new ArrayList();

		for(LogCommitRow row : (List<LogCommitRow>) rows) {
			if(mergeIds.contains(row.getCommitId())) {
				mergeRows.add(row);
			}
		}

		// For example, one matching row yields null and two yield "merging".
		return this.mergeRows.size() < 2?null:"merging";
	}

	@Override
	public void decorate(LogCommitRow row) {
		for(LogCommitRow mergeRow : (List<LogCommitRow>) mergeRows) {
			// Skipping existing parents keeps a repeated decorate call from adding the same parent
			// twice.
			if(!row.getParents().contains(mergeRow)) {
				row.addParent(mergeRow);
			}
		}

	}
}
