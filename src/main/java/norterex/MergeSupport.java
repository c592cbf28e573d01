/*
 * Static helpers behind the merge actions. Selections go through mergeSelected, or through
 * startMerge and confirmAndMerge, into queueMerge, which installs a MergeRunner. Its options
 * dialog, or a confirmation task, then calls scheduleMerge, which queues the MergeOperation2 that
 * does the work.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeSupport {
	// Prefers a mergeable entry (keeping one ending in "/master" once found), then a head-only entry, then the commit itself.
	@NotNull
	public static MergeInfo getMergeTarget(@NotNull ItemDetails details) {
		BranchListItem headOnly = null;
		BranchListItem mergeable = null;
		// With mergeable refs origin/dev, origin/master, origin/x in that order, origin/master is
		// kept; a later head-only ref replaces an earlier one.
		for (BranchListItem child : details.getRefs()) {
			if (child.isMergeable()) {
				if (mergeable == null || !mergeable.getName().endsWith("/master")) {
					mergeable = child;
				}
			} else if (child.isHeadOnly()) {
				headOnly = child;
			}
		}
		if (mergeable != null) {
			return mergeable.getBranch();
		} else if (headOnly != null) {
			return headOnly.getBranch();
		}
		// With no usable ref, the bare commit is wrapped as the target, which queueMerge then
		// labels as a commit.
		return new LabeledValue(details.getCommit());
	}

	// Determines whether the merge of the revision can be done as a fast-forward.
	public static boolean mergeRevision(TextSource2 revision, RepositoryRoot repository, EnvironmentFactory environmentFactory, @NotNull CancelToken cancelToken) {
		try (ClientEnvironment env = environmentFactory.createClientEnvironment(repository)) {
			TextSource2 head = env.getGitRepo().resolveHead();
			CommitReachability2 result = CommitReachability2.create(env.getGitRepo());
			result.addFrom(revision);
			result.addTo(head);
			// Walks from the revision toward HEAD; MergeRunner uses the result to decide whether
			// to offer fast-forward.
			return result.reachesTarget(cancelToken);
		}
	}

	public static void scheduleMerge(@NotNull MergeInfo target, boolean fastForward, boolean commit, RepositoryRoot repository, TaskQueue queue, @NotNull BranchCallback listener, @Nullable OutputPatterns hint) {
		queue.execute(new MergeOperation2(repository, target, fastForward, commit, listener), new BaseOutputSource("Merge").setResultHandler(hint));
	}

	/**
	 * A tag alone is mergeable, but a branch and a tag selected together are not.
	 */
	public static boolean isMergeable(BranchSelectionState selection) {
		RefItem local = selection.firstBranch();
		RefItem remote = selection.firstTag();
		if (local == null) {
			return remote != null;
		}
		if (remote != null) {
			return false;
		}
		if (!local.isTracking()) {
			return true;
		}
		BranchName target = local.getTrackedBranch();
		Integer behind = local.getBehindCount();
		// A tracking branch is mergeable only when its upstream is known and it is behind it: a
		// behind count of 3 gives true, while 0 or null gives false.
		return target != null && behind != null && behind > 0;
	}

	public static void mergeSelected(BranchSelectionState selection, EnvironmentFactory environmentFactory, TaskQueue queue, @NotNull BranchCallback listener, @Nullable OutputPatterns hint) {
		RefItem local = selection.firstBranch();
		if (local != null) {
			TextSource2 revision;
			BranchName mergeInfo;
			// A tracking branch merges its upstream rather than itself; checkNotNull asserts that
			// the tracking details and the tracked branch exist.
			if (local.isTracking()) {
				revision = Assertions.checkNotNull(local.getTrackingDetails());
				mergeInfo = Assertions.checkNotNull(local.getTrackedBranch());
			} else {
				revision = local.getRefPointer().getCommitId();
				mergeInfo = local.getBranch();
			}
			queueMerge(revision, mergeInfo, selection.requireRepo(), queue, environmentFactory, listener, hint);
		} else {
			// Without a branch the first selected tag is used; with neither, nothing is queued.
			RefItem remote = selection.firstTag();
			if (remote != null) {
				queueMerge(remote.getRefPointer().getCommitId(), remote.getBranch(), selection.requireRepo(), queue, environmentFactory, listener, hint);
			}
		}
	}

	private static void queueMerge(TextSource2 revision, MergeInfo mergeInfo, RepositoryRoot repository, TaskQueue queue, EnvironmentFactory environmentFactory, @NotNull BranchCallback listener, @Nullable OutputPatterns hint) {
		String operation;
		// Builds the label for the options question, such as "commit " plus a short hash, or
		// "branch 'feature/x'".
		if (mergeInfo instanceof LabeledValue) {
			operation = "commit " + ShortSha.shortenSource(((LabeledValue)mergeInfo).getSource());
		} else {
			operation = "branch '" + mergeInfo.getPath() + "'";
		}
		// The merge itself is scheduled only when the user answers the runner's options dialog.
		queue.setRunner(new MergeRunner(revision, repository, environmentFactory, operation, mergeInfo, queue, listener, hint));
	}

	public static void startMerge(GitRepoSnapshot repository, TextSource2 revision, MergeInfo mergeInfo, BranchCallback listener, @Nullable FlagOptions flags, EnvironmentFactory environmentFactory, ViewActionContext context, @Nullable OutputPatterns hint) {
		if (OperationPrecheck.isBlocked(repository, MergeTexts.rawName(), true, true, listener, context)) {
			return;
		}
		confirmMerge("Merge", flags, context.getDialogParent(), new MergeRunnable(revision, mergeInfo, repository, environmentFactory, listener, context, hint));
	}

	public static void confirmMerge(@NotNull String operation, @Nullable FlagOptions flags, @NotNull DialogParent parent, Runnable runnable) {
		// Null flags count as fully supported; only flags reporting disabled show the warning, and
		// the runnable then runs only on confirm.
		if (flags != null && !flags.isEnabled()) {
			new CheckboxDialog(
				"SVN repository",
				"Merging and cherry-picking is not fully functional.",
				"The repository has been cloned without support for all properties what may result in lossy "
					+ "merges (property changes might be missed). Please re-clone the repository to have the Merge functionality working properly.\n"
					+ "\n"
					+ "Do you want to proceed with the " + operation + " anyway?",
				operation,
				true,
				null,
				parent)
				.showAndRunOnConfirm(new RunnableTask(runnable));
		} else {
			runnable.run();
		}
	}

	static void confirmAndMerge(TextSource2 revision, MergeInfo mergeInfo, GitRepoSnapshot repository, EnvironmentFactory environmentFactory, BranchCallback listener, ViewActionContext context, @Nullable OutputPatterns hint) {
		// When isOffBranch is false the user gets only a yes/no prompt and the merge goes to the
		// working tree; otherwise the options dialog flow starts through queueMerge.
		if (!GitFlowConfig.isOffBranch(repository)) {
			new CheckboxDialog(
				"Merge",
				"Do you want to perform the merge?",
				"The selected revisions(s) will be merged to the working tree.",
				"Merge",
				false,
				null,
				context.getDialogParent())
				.showAndRunOnConfirm(new ConfirmedMergeTask(mergeInfo, repository, context, listener, hint));
		} else {
			queueMerge(revision, mergeInfo, repository, context.getTaskQueue(), environmentFactory, listener, hint);
		}
	}
}
