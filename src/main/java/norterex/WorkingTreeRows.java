/*
 * Prepends synthetic index and working-tree rows to a list of log rows, above the row of the head
 * commit. addRows first unlinks the list's rows from child rows outside the list and finds the
 * head row's position. It then builds the rows' labels from the StatusModel counts and the
 * GraphStep's description. The step's decorate runs only when describe returned a label. The
 * result is false when no synthetic row is added or a non-empty list lacks the head row.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class WorkingTreeRows {

	private final TextSource2 headId;
	private final GraphStep step;

	public WorkingTreeRows(@Nullable TextSource2 headId, GraphStep step) {
		this.headId = headId;
		this.step = step;
	}

	public boolean addRows(List rows, LogDetails details) {
		Set allRows = new HashSet(rows);
		LogCommitRow rootRow = null;
		int indexPos = 0;

		for(int insertPos = 0; insertPos < rows.size(); ++insertPos) {
			LogCommitRow row = (LogCommitRow)rows.get(insertPos);
			// A child outside the list must have a ref, and it stops pointing back to this row as
			// a parent. The children are copied before looping because removeParent may change the
			// collection.
			if (!allRows.containsAll(row.getChildren())) {
				for (LogCommitRow linkedRow : new ArrayList<LogCommitRow>(row.getChildren())) {
					if(allRows.contains(linkedRow)) {
						continue;
					}

					Assertions.check(linkedRow.getRef() != null);
					linkedRow.removeParent(row);
				}
			}

			// If several rows match the head, the last one decides the root row and insert
			// position.
			if(Objects.equals(row.getCommit(), this.headId)) {
				rootRow = row;
				indexPos = insertPos;
			}
		}

		// An empty list is allowed and leaves the root row null and the insert position at 0.
		if (rows.size() > 0 && rootRow == null) {
			return false;
		} else {
			String stepInfo = this.step.describe(rows);
			StatusModel status = details.getDetailsHolder();
			LogGraphBuilder2.modelLogger.debug(()  -> "Prepend working tree for " + StatusModel.describe(status));
			LogCommitRow indexRow = null;
			LogCommitRow workingTreeRow = null;
			// The index row is built only when the working tree is dirty or a step is active. For
			// example, three index changes during a rebase give "Index (3 changes), rebasing: ..."
			// when a repository is known.
			if (details.isDirty() || stepInfo != null) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("Index");
				int indexModCount = status != null ? status.getIndexModCount() : 0;
				if (status != null && status.getRepo() != null) {
					stringBuilder.append(" (");
					if(indexModCount > 0) {
						appendCount(indexModCount, stringBuilder, "change", "changes");
					} else {
						stringBuilder.append("clean");
					}

					stringBuilder.append(")");
				}

				if (stepInfo != null) {
					stringBuilder.append(", ");
					stringBuilder.append(stepInfo);
				}

				indexRow = LogCommitRow.forIndex(stringBuilder.toString(), indexModCount > 0 ? ConflictStatus.MODIFIED : ConflictStatus.NONE);
			}

			if (details.isLoaded()) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("Working Tree");
				int wtModCount = status != null ? status.getWtModCount() : 0;
				int submoduleCount = status != null ? status.getInSubmoduleModCount() : 0;
				if (status != null && status.getRepo() != null) {
					stringBuilder.append(" (");
					if (wtModCount > 0) {
						appendCount(wtModCount, stringBuilder, "change", "changes");
					}

					if (submoduleCount > 0) {
						if (wtModCount > 0) {
							stringBuilder.append(", ");
						}

						appendCount(submoduleCount, stringBuilder, "submodule", "submodules");
						stringBuilder.append(" with modifications");
					}

					if (wtModCount == 0 && submoduleCount == 0) {
						stringBuilder.append("clean");
					}

					stringBuilder.append(")");
				}

				// When there is no separate index row, the working-tree row carries the step label
				// itself.
				if (indexRow == null && stepInfo != null) {
					stringBuilder.append(", ");
					stringBuilder.append(stepInfo);
				}

				ConflictStatus conflictStatus;
				if (status != null && status.isConflicted()) {
					conflictStatus = ConflictStatus.CONFLICTS;
				} else if (wtModCount > 0 || submoduleCount > 0) {
					conflictStatus = ConflictStatus.MODIFIED;
				} else {
					conflictStatus = ConflictStatus.NONE;
				}

				LogCommitRow treeRow = LogCommitRow.forWorkingTree(stringBuilder.toString(), conflictStatus);
				// Without an index row the working-tree row takes its place and is the only
				// synthetic row.
				if (indexRow == null) {
					indexRow = treeRow;
				} else {
					workingTreeRow = treeRow;
				}
			}

			if (indexRow == null) {
				return false;
			} else {
				indexRow.initSynthetic();
				if (rootRow != null) {
					indexRow.addParent(rootRow);
				}

				if (stepInfo != null) {
					this.step.decorate(indexRow);
					// With an active step the synthetic rows go to the top instead of just above
					// the head row.
					indexPos = 0;
				}

				rows.add(indexPos, indexRow);
				if (workingTreeRow != null) {
					workingTreeRow.initSynthetic();
					workingTreeRow.addParent(indexRow);
					// Inserting at the same position pushes the index row down. With the head at
					// position 2 the order becomes working tree, index, head at positions 2, 3 and
					// 4.
					rows.add(indexPos, workingTreeRow);
				}

				return true;
			}
		}
	}

	/**
	 * Counts above one take the plural, so 1 gives "1 change" and 3 gives "3 changes"; callers
	 * pass only positive counts.
	 */
	private static void appendCount(int count, StringBuilder builder, String singular, String plural) {
		builder.append(count);
		builder.append(" ");
		if(count > 1) {
			builder.append(plural);
		} else {
			builder.append(singular);
		}

	}
}
