/*
 * A GraphStep for an ongoing rebase. describe scans the rows for three commits: the onto id given
 * to the constructor, the original head, and the onto id held by RebaseState. It remembers the
 * last two in fields and returns a "rebasing" label with a short summary of the original commit's
 * message when one is known. decorate links the given row both ways to whichever of the remembered
 * rows were found, so it relies on the most recent describe call.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RebaseStep implements GraphStep {

	private final RebaseState head;
	private final TextSource2 onto;
	private LogCommitRow rebasingRow;
	private LogCommitRow ontoRow;

	public RebaseStep(@NotNull RebaseState head, @NotNull TextSource2 onto) {
		this.head = head;
		this.onto = onto;
	}

	@Nullable
	@Override
	public String describe(List rows) {
		// Each row is matched against the ids in this order and only to the first that equals it,
		// so one row fills at most one slot.
		TextSource2 branchId = this.head.getOrigHead();
		TextSource2 relatedId = this.head.getOnto();
		LogCommitRow ontoRow = null;
		this.rebasingRow = null;
		this.ontoRow = null;

		for(LogCommitRow row : (List<LogCommitRow>) rows) {
			TextSource2 rowId = row.getCommitId();
			if (Objects.equals(rowId, onto)) {
				ontoRow = row;
			} else if (Objects.equals(rowId, branchId)) {
				this.rebasingRow = row;
			} else if (Objects.equals(rowId, relatedId)) {
				this.ontoRow = row;
			}
		}

		// A label appears only when both the constructor's onto row and the original head row are
		// present and distinct, and the state's onto row, if found, is neither of them.
		if (ontoRow != null && this.rebasingRow != null) {
			if (this.rebasingRow == ontoRow) {
				return null;
			} else if (this.ontoRow != null && (this.ontoRow == ontoRow || this.ontoRow == this.rebasingRow)) {
				return null;
			} else {
				StringBuilder builder = new StringBuilder();
				builder.append("rebasing");
				GitCommitInfo info = this.head.getOriginalCommit();
				if (info != null) {
					builder.append(": ");
					String summary = TextSummary.summarizeShort(info.getMessage());
					builder.append(summary);
				}

				return builder.toString();
			}
		} else {
			return null;
		}
	}

	@Override
	public void decorate(LogCommitRow row) {
		// Rows not found in the last describe stay null and are skipped; each found row becomes
		// both parent and child of the given row.
		if (this.ontoRow != null) {
			row.addParent(this.ontoRow);
			row.addChild(this.ontoRow);
		}

		if (this.rebasingRow != null) {
			row.addParent(this.rebasingRow);
			row.addChild(this.rebasingRow);
		}

	}
}
