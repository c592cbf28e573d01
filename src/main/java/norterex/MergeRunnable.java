/*
 * Deferred call to MergeSupport.confirmAndMerge, built by MergeSupport.startMerge so that
 * confirmMerge can run it at once or after the SVN warning dialog.
 */
package norterex;

final class MergeRunnable implements Runnable {
	final TextSource2 revision;
	final MergeInfo target;
	final GitRepoSnapshot mergeSource;
	final EnvironmentFactory environmentFactory;
	final BranchCallback listener;
	final ViewActionContext context;
	final OutputPatterns hint;

	MergeRunnable(TextSource2 revision, MergeInfo mergeInfo, GitRepoSnapshot repository, EnvironmentFactory environmentFactory, BranchCallback listener, ViewActionContext context, OutputPatterns hint) {
		this.revision = revision;
		this.target = mergeInfo;
		this.mergeSource = repository;
		this.environmentFactory = environmentFactory;
		this.listener = listener;
		this.context = context;
		this.hint = hint;
	}

	@Override
	public void run() {
		// Runs on whichever thread invokes run(): directly from confirmMerge, or from RunnableTask
		// after confirmation.
		MergeSupport.confirmAndMerge(this.revision, this.target, this.mergeSource, this.environmentFactory, this.listener, this.context, this.hint);
	}
}
