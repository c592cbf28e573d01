/*
 * Runs the questions asked before a push: which branches lack tracking, whether to configure
 * tracking, and, for SVN targets, whether to push as new branches. checkTracking filters the
 * branches and may show the tracking dialog, whose handler chains into promptPushMode.
 * promptPushMode shows the push-mode dialog, whose handler sets pushAsNew. Each handled answer,
 * and each path that skips a dialog, ends by running the continuation. The answers are stored in
 * autoConfigure and pushAsNew and exposed through the public getters.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class TrackingPrompt {

	boolean autoConfigure;
	boolean pushAsNew;

	private final RemoteInfo remoteInfo;

	public static boolean hasTrackingCandidates(@NotNull BranchName branch, @NotNull RemoteInfo remoteInfo) {
		// A branch has candidates only if it is a real branch and resolvePush returns a non-empty
		// first list.
		BlockSplit pushTargets = branch.isBranch() ? remoteInfo.resolvePush(branch, null, true, true) : null;
		return (pushTargets != null) && (((List)pushTargets.getFirst()).size() > 0);
	}

	public TrackingPrompt(RemoteInfo remoteInfo) {
		this.remoteInfo = remoteInfo;
	}

	public boolean isAutoConfigure() {
		return autoConfigure;
	}

	public boolean isPushAsNew() {
		return pushAsNew;
	}

	public void checkTracking(@NotNull List branches, @NotNull RemoteEntry2 target, TreeContext treeContext, DialogParent progressMonitor, Runnable continuation) {
		// Reset at the start of each check so an earlier answer does not carry over.
		this.autoConfigure = false;
		final boolean reposNode = target instanceof SvnRemoteEntry;
		final Set untrackedBranches = new HashSet();

		for (BranchName branch : (List<BranchName>) branches) {
			// Only local branches and remote-tracking refs are considered; anything that is
			// neither is skipped.
			if (!branch.isBranch() && !branch.isRemoteTracking(true)) {
				continue;
			}
			final RemoteEntryConfig brancheConfig = remoteInfo.findBranchEntry(branch);
			// A branch counts as untracked when three things hold: it has no configured target
			// ref, the target is not a RemoteRef accepted by matchesRemote, and no push tracking
			// candidates exist.
			if (((brancheConfig == null) || (brancheConfig.getTargetRef() == null)) && !(target instanceof RemoteRef && matchesRemote(branch, (RemoteRef)target, remoteInfo)) && !hasTrackingCandidates(branch, remoteInfo)) {
				untrackedBranches.add(branch);
			}
		}

		final Set tracking = new HashSet();
		final Set remoteTracking = new HashSet();

		for (BranchName branch : (Set<BranchName>) untrackedBranches) {
			final BranchTrackingInfo trackingInfo = TrackingInfoFactory.forRef(branch, remoteInfo.getRefStore());
			// For SVN targets, a branch with tracking info joins the push-mode set only if that
			// info is remote. A branch without tracking info, or any branch when the target is not
			// SVN, joins the tracking set if remoteInfo does not list it as a local branch.
			if (reposNode && (trackingInfo != null)) {
				if (trackingInfo.isRemote()) {
					remoteTracking.add(branch);
				}
			} else if (!remoteInfo.hasLocalBranch(branch)) {
				tracking.add(branch);
			}
		}

		// With nothing to configure, the tracking dialog is skipped. In no-prompt mode, tracking
		// is enabled without asking.
		if (tracking.isEmpty()) {
			promptPushMode(remoteTracking, progressMonitor, continuation);
		} else if (treeContext.isNoPrompt()) {
			this.autoConfigure = true;
			promptPushMode(remoteTracking, progressMonitor, continuation);
		} else {
			String title;
			String msg;
			// The singular wording names the one branch; the plural wording covers several
			// branches.
			if (tracking.size() == 1) {
				title = "Do you want to configure tracking for '" + ((BranchName)tracking.iterator().next()).getTitle() + "' branch?";
				msg = "For your current branch tracking (its corresponding remote branch) has not been configured yet. Configuring tracking will keep your local branches in sync with the remote branches.";
			} else {
				title = "Do you want to configure tracking for the selected branches?";
				msg = "You have selected at least one local branch for which tracking (its corresponding remote branch) has not been configured yet. Configuring tracking will keep your local branches in sync with the remote branches.";
			}

			new TwoButtonDialog(PushTexts.pushActionName(), title, msg, "Configure", "Skip", true, false, progressMonitor).show(new TrackingOptionHandler(this, remoteTracking, progressMonitor, continuation));
		}
	}

	void promptPushMode(Set set, DialogParent progressMonitor, Runnable continuation) {
		// An empty set runs the continuation immediately and leaves pushAsNew unchanged.
		if (set.isEmpty()) {
			continuation.run();
		} else {
			new TwoButtonDialog(PushTexts.pushActionName(), "Do you want to push local branches as new SVN branches?", "You are going to push local branches back to the SVN repository. These branches may either be pushed as new branches or onto their existing SVN counterparts (recommended in most cases).", "Push onto Existing", "Push as New", true, true, progressMonitor).show(new PushTargetOptionHandler(this, continuation));
		}
	}

	private static boolean matchesRemote(BranchName branch, RemoteRef target, RemoteInfo remoteInfo) {
		final RemoteRef defaultTarget = remoteInfo.getPushDefaultRemote();
		final RemoteEntryConfig entryConfig = remoteInfo.findBranchEntry(branch);
		RemoteRef trackingTarget = entryConfig != null ? entryConfig.getTagMapping() : null;
		RemoteRef mapping = entryConfig != null ? entryConfig.getMapping() : null;
		// Returns true whenever the branch has a tag mapping or a default push remote exists.
		// Otherwise the result depends on whether the branch's mapping, or the target when there
		// is no mapping, has any extras.
		if (trackingTarget != null) {
			return true;
		}
		if (defaultTarget != null) {
			return true;
		}
		RemoteRef referenceBranch = mapping != null ? mapping : target;
		return referenceBranch.getExtras().size() > 0;
	}

}
