/*
 * Runner that MergeSupport.queueMerge sets on the task queue. Its run checks reachability between
 * the revision and HEAD, then returns a MergeOptionsDialog. That dialog asks for the merge style
 * and schedules the merge with this runner's target, queue, listener and hint.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergeRunner implements ChangeListenerSet {
	final TextSource2 revision;
	final RepositoryRoot project;
	final EnvironmentFactory environmentFactory;
	final String operationName;
	final MergeInfo target;
	final TaskQueue executor;
	final BranchCallback listener;
	final OutputPatterns hint;

	MergeRunner(TextSource2 revision, RepositoryRoot p, EnvironmentFactory environmentFactory, String operationName, MergeInfo target, TaskQueue executor, BranchCallback listener, OutputPatterns hint) {
		this.revision = revision;
		this.project = p;
		this.environmentFactory = environmentFactory;
		this.operationName = operationName;
		this.target = target;
		this.executor = executor;
		this.listener = listener;
		this.hint = hint;
	}

	public EdtResult prepareMerge(@NotNull EnvironmentFactory environmentFactory, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) {
		// When this is true, the dialog offers fast-forward as its first option.
		boolean fastForward = MergeSupport.mergeRevision(revision, project, this.environmentFactory, cancelToken);
		return new MergeOptionsDialog(this, fastForward);
	}

	@Override
	public EdtResult run(@NotNull Object environmentFactory, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) {
		// The untyped argument is cast, so any argument that is not an EnvironmentFactory fails
		// with ClassCastException.
		return prepareMerge((EnvironmentFactory)environmentFactory, progress, cancelToken, dialogParent);
	}
}
