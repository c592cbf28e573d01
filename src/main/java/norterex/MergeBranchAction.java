/*
 * An action that merges the single selected bookmark into the repository. isApplicableTo and
 * computeApplicable decide from the selection and its branch model whether the action is offered.
 * performOn passes the bookmark and the selected repository state to confirmMerge. confirmMerge
 * returns quietly when the state is excluded, the repository check fails or the node has no commit
 * info. Otherwise it asks for confirmation, and only a confirm runs MergeBranchTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action to merge a branch.
 *
 */
public final class MergeBranchAction extends MercurialActionBase {

	// instance =========================================================================================================

	public static void confirmMerge(HgRefNode refNode, RepoState repoState, MercurialViewContext context, DialogParent parent) {

		// An excluded repository state ends the method before the ref node is read, with no dialog
		// shown here.
		if (HgRepositoryStateCheck.isExcluded(repoState, context)) {
			return;
		}

		final BranchRef branch = refNode.getCommitInfo();

		// The repository check gets the parent and runs even when branch is null, because both
		// results are tested together on the next line.
		boolean isRepoCheckOk = checkRepositoryNotEmpty(repoState, parent);
		if (!isRepoCheckOk || branch == null) {
			return;
		}
		// Declining does nothing. Confirming runs a MergeBranchTask built from the branch, context
		// and state captured here.
		new CheckboxDialog(MergeStrings.rawName(),
				"Do you want to merge branch '" + refNode.getRepository().getLabel() + "'?",
				"This will prepare a merge commit joining your current HEAD with the selected branch.",
				MergeStrings.menuName(), false, null, parent).showAndRunOnConfirm(new MergeBranchTask(branch, context, repoState));
	}

	/**
	 * Creates a new MergeBranchAction.
	 *
	 * @param selection the tree selection.
	 * @param context the hg view context.
	 */
	public MergeBranchAction(@NotNull HgRepositorySelection selection, @NotNull MercurialViewContext context) {
		// super must be called first, so the selection and context reach the superclass before
		// these null checks.
		super(selection, context);

		if (selection == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (context == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		register();
	}

	@Override
	protected boolean isApplicableTo(@NotNull HgRepositorySelection o) {
		HgRepositorySelection selection = o;
		if (selection == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// Without a single selected repository, the action is not applicable, whatever the branch
		// model holds.
		if (selection.getSingleSelection() == null) {
			return false;
		}

		HgRefNode refNode = selection.getBranchModel().getSingleBookmark();
		// The bookmark must exist, must not be a merge and must carry commit info, so
		// confirmMerge's null-branch return is not hit for selections that pass here.
		return refNode != null && !refNode.isMerge() && refNode.getCommitInfo() != null;
	}

	@Override
	protected boolean computeApplicable(@NotNull HgRepositorySelection o) {
		HgRepositorySelection selection = o;
		if (selection == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		RepoSnapshot selection2 = selection.getBranchModel();
		// This is looser than isApplicableTo: it only asks whether the branch model has a single
		// bookmark.
		return selection2.hasSingleBookmark();
	}

	@Override
	protected void performOn(@NotNull HgRepositorySelection o) {
		HgRepositorySelection selection = o;
		if (selection == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// checkNotNull fails fast if there is no single selected repository state.
		RepoState repoState = Assertions.checkNotNull(selection.getSingleSelection());

		DialogParent parent = context.getDialogParent();

		// requireSingleBookmark is used rather than getSingleBookmark, so a model without one
		// fails here instead of passing null on.
		confirmMerge(selection.getBranchModel().requireSingleBookmark(), repoState, context, parent);
	}
}
