/*
 * Commit-details menu action for one annotated line. When run, it takes the line's fallback commit
 * as a FileRevisionEntry and forwards its file, its commit id and the frame's viewContext to
 * CommitDetailsHandler.dispatchRequest, which reports to a new ControlShellTask on the frame's
 * repository.
 */
package norterex;

class CommitInfoTask extends UiAction {
	final LineHistoryEntry source;
	final Changeset context;
	final CommitDiffFlow owner;

	CommitInfoTask(CommitDiffFlow owner, String name, LineHistoryEntry source, Changeset context) {
		super(name);
		this.owner = owner;
		this.source = source;
		this.context = context;
	}

	@Override
	protected void executeAction() {
		FileRevisionEntry revision = (FileRevisionEntry) Assertions.checkNotNull(this.source.getFallbackCommit());
		UnixPath file = revision.getFile();
		CommitDetailsHandler.dispatchRequest(new RepoPath(this.context.getRoot(), file), revision.requireObjectId(), this.owner.viewContext, new ControlShellTask(this.owner, this.owner.getRepository()));
	}
}
