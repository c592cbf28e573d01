/*
 * Diff-with-previous menu action for one annotated line. It picks the line's commit, or its
 * fallback commit when that is null, and queues the comparison through DiffWithPreviousHandler
 * using the settings' revision list.
 */
package norterex;

class PreviousDiffTask extends UiAction {
	final LineHistoryEntry source;
	final AnnotateSettings request;
	final Changeset context;
	final TaskRunner3 callback;
	final CommitDiffFlow owner;

	PreviousDiffTask(CommitDiffFlow owner, String name, LineHistoryEntry source, AnnotateSettings request, Changeset context, TaskRunner3 callback) {
		super(name);
		this.owner = owner;
		this.source = source;
		this.request = request;
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void executeAction() {
		// The cast is applied before the null test, so a non-null commit of another type fails
		// here; if both commits are null, the assertion below throws.
		FileRevisionEntry selected = (FileRevisionEntry) this.source.getCommit();
		// Results go to a ControlShellTask on the owner's executor, and the compare launcher is
		// viewContext's revision source.
		DiffWithPreviousHandler.scheduleDiffWithPrevious(Assertions.checkNotNull(selected != null ? selected : (FileRevisionEntry) this.source.getFallbackCommit()), this.request.getItems(), this.context, new ControlShellTask(this.owner, this.owner.getRepository()), this.callback, new HistoryProvider(this.owner.viewContext.getRevisionResolver(), this.owner.getRepository()), this.owner.viewContext.getCompareLauncher());
	}
}
