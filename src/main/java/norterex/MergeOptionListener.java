package norterex;

/**
 * Maps the chosen index to flags: below the commit index fast-forward, equal to it merge commit,
 * above it working-tree merge.
 */
class MergeOptionListener implements OptionHandler {
	final int commitOptionIndex;
	final MergeOptionsDialog parent;

	MergeOptionListener(MergeOptionsDialog parent, int commitOptionIndex) {
		this.parent = parent;
		this.commitOptionIndex = commitOptionIndex;
	}

	@Override
	public void handleOption(int option) {
		// A negative option means the dialog was cancelled, so nothing is scheduled.
		if (option >= 0) {
			// Options before the merge-commit entry mean fast-forward, the ones after it merge to the working tree.
			boolean fastForward = option < this.commitOptionIndex;
			boolean commit = option == this.commitOptionIndex;
			MergeSupport.scheduleMerge(this.parent.operation.target, fastForward, commit, this.parent.operation.project, this.parent.operation.executor, this.parent.operation.listener, this.parent.operation.hint);
		}
	}
}
