/*
 * Chooses which push dialog to show for the first selected repository node and attaches the task
 * that runs the push on confirmation. All the work is in isApplicable, which returns true on every
 * path. The snapshot from the handler tells it whether a single bookmark, file or branch was
 * picked. With exactly one of them, PushBranchDialog opens; otherwise the general PushDialog does.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PushExecutor extends ActionBase
{
	protected boolean isApplicable(@NotNull final Set items, @NotNull final CommitSelection commitSelection)
	{
		if (items == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		if (commitSelection == null) throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
		// Only the first item is used, cast to HgRepositoryNode; an empty set makes next() throw
		// NoSuchElementException.
		final HgRepositoryNode repoNode = (HgRepositoryNode) items.iterator().next();
		final BranchSelector branchSelector = outer.branchSelectorFactory.createBranchSelector(repoNode);

		final RemoteList repoInfo = repoNode.getRefStatus();

		final DialogParent parent = outer.viewContext.getDialogParent();
		// With no remotes, an error is shown asynchronously and no dialog opens.
		if (repoInfo.getRemotes().isEmpty()) {
			Dialogs.showErrorAsync(PullStrings.rawName(), "No remote repository has been found.", "You first need to add a remote repository to push to.", false, parent);
			return true;
		}

		final BranchItem bookmarkNode = pushFlags.getSingleBookmark();
		final HgRefNode branchNode = pushFlags.getSingleBranch();
		final HgRefNode fileNode = pushFlags.getSingleFile();

		// This XOR of three flags is true when one ref or all three are set. Example: bookmark and
		// branch set without a file gives false and falls through to PushDialog; all three set
		// gives true, and the file case below wins.
		if ((bookmarkNode != null) ^ (fileNode != null) ^ (branchNode != null)) {
			final PushTarget pushType;
			final MergeInfo pushTarget;
			// A file node is pushed as BOOKMARK and a branch node as REVISION; a bookmark node is
			// pushed as REVISION or BRANCH depending on its info type.
			if (fileNode != null) {
				pushType = PushTarget.BOOKMARK;
				pushTarget = fileNode.getRepository();
			} else if (branchNode != null) {
				pushType = PushTarget.REVISION;
				pushTarget = branchNode.getRepository();
			} else {
				pushTarget = bookmarkNode.getRepository();
				// A bookmark whose info is a LabeledValue is pushed as a revision,
				// otherwise as a branch.
				pushType = pushTarget instanceof LabeledValue ? PushTarget.REVISION : PushTarget.BRANCH;
			}
			// The bookmark flag passed is fileNode != null, which picks the bookmark wording in
			// the dialog's title and description.
			final PushBranchDialog dialog2 = new PushBranchDialog(branchSelector, repoInfo, pushTarget, fileNode != null, outer.helpContext, parent);
			dialog2.show(new PushSelectedTask(this, dialog2, items, pushType, pushTarget));
			return true;
		}

		// General case: the node's current branch and, if present, its current bookmark name seed
		// the scope buttons; either may be null.
		final RefName currentBranch = repoNode.getCurrentBranch();
		final BookmarkInfo currentBookmark = repoNode.getCurrentBranchInfo();
		final PushDialog dialog = new PushDialog(branchSelector, repoInfo, currentBranch, currentBookmark != null ? currentBookmark.getName() : null, outer.helpContext, parent);
		dialog.show(new PushAllTask(this, dialog, items));
		return true;
	}

	final RepoSnapshot pushFlags;

	PushExecutor(final PushEnabledHandler outer, final HgRepositorySelection event, final MercurialViewContext viewContext, final ContextSource source, final UiAction action, final RepoSnapshot pushFlags)
	{
		super(event, viewContext, source, action);
		this.outer = outer;
		this.pushFlags = pushFlags;
	}

	final PushEnabledHandler outer;
}
