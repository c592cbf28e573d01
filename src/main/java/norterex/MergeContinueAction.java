package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The action to merge a revision with the working directory of a hg repository.
 *
 * @see HgRepositoryState#MERGING
 */
public final class MergeContinueAction extends MercurialActionBase {
	// instance =========================================================================================================

	private final NodeResolver nodeResolver;

	/**
	 * Passed to MergeDialog when a selection is handled.
	 */
	private final LogContext logContext;
	private final WindowStateProvider windowState;

	/**
	 * Shows a warning if a merge is currently in progress.
	 *
	 * @param repoState the current state of the repository.
	 * @param context the hg view context.
	 * @return <code>true</code> if a merge is in progress and the warning was shown.
	 * @throws IllegalArgumentException if <code>repoState</code> or <code>context</code> is <code>null</code>.
	 */
	public static boolean showMergeInProgressWarning(@NotNull RepoState repoState, @NotNull MercurialViewContext context) {
		if (repoState == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (context == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		// Only MERGING shows the warning; the dialog opens asynchronously and true is returned
		// right away.
		if (repoState.getKind() == HgRepositoryState.MERGING) {
			Dialogs.showWarningAsync(MergeTexts.rawName(), "There is currently a Merge in progress.",
					"You have to finish the Merge before you can continue.", false, context.getDialogParent());
			return true;
		}

		return false;
	}

	/**
	 * Creates a new MergeContinueAction.
	 *
	 * @param selection the selection.
	 * @param nodeResolver the node resolver.
	 * @param logContext the log context.
	 * @param wsp the window state provider.
	 * @param context the hg view context.
	 * @throws IllegalArgumentException if <code>selection</code>, <code>nodeResolver</code>,
	 * <code>logContext</code>, <code>wsp</code> or <code>context</code> is <code>null</code>.
	 */
	public MergeContinueAction(@NotNull HgRepositorySelection selection, @NotNull NodeResolver nodeResolver,
						@NotNull LogContext logContext, @NotNull WindowStateProvider wsp, @NotNull MercurialViewContext context) {
		// The base constructor runs before the null checks.
		super(selection, context);

		if (selection == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (nodeResolver == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (logContext == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (wsp == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		if (context == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		}

		this.nodeResolver = nodeResolver;
		this.logContext = logContext;
		this.windowState = wsp;

		// Runs only after all fields are assigned.
		register();
	}

	@Override
	protected boolean isApplicableTo(@NotNull HgRepositorySelection o) {
		HgRepositorySelection selection = o;
		if (selection == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		return selection.getSingleSelection() != null;
	}

	@Override
	protected void performOn(@NotNull HgRepositorySelection o) {
		HgRepositorySelection selection = o;
		if (selection == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// canHandle already ensured a non-null node.
		HgRepositoryNode repositoryNode = Assertions.checkNotNull(selection.getSingleSelection());

		if (HgRepositoryStateCheck.isExcluded(repositoryNode, context)) {
			return;
		}

		DialogParent parent = context.getDialogParent();

		ChangesNode treeNode = repositoryNode.getTreeNode();
		// Copied so that removing the head commit does not change the node's own list.
		List<TextSource2> commits = new ArrayList<TextSource2>(repositoryNode.getBranchNames());

		// preselect the other parent when exactly two commits include the head commit
		TextSource2 other = null;
		// Example: commits {head, X} leaves [X], so X is preselected. If the head is not among the
		// two commits, nothing is removed and other stays null.
		if (commits.size() == 2) {
			commits.remove(repositoryNode.getHeadCommit());
			if (commits.size() == 1) {
				other = commits.get(0);
			}
		}

		// other may be null, in which case nothing is preselected.
		MergeDialog mergeDialog = new MergeDialog(treeNode, other, logContext, windowState, nodeResolver.resolve(repositoryNode), parent);
	    mergeDialog.show(new MergeContinueTask(this, mergeDialog, repositoryNode));
	}
}
