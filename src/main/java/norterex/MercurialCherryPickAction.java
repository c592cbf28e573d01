package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The action to cherry-pick a revision on a hg repository.
 */
public final class MercurialCherryPickAction extends MercurialActionBase {

	// instance =========================================================================================================

	private final NodeResolver nodeResolver;

	/**
	 * Passed to the dialog when a selection is handled.
	 */
	private final LogContext logContext;
	private final WindowStateProvider windowState;

	/**
	 * If the current repository state is {@link HgRepositoryState#CHERRY_PICKING cherry-picking}, shows a dialog to
	 * continue or abort the cherry-pick.
	 *
	 * @param repoState the current state of the repository.
	 * @param context the hg view context.
	 * @return <code>true</code> if a cherry-pick is in progress and the dialog was shown.
	 * @throws IllegalArgumentException if <code>repoState</code> or <code>context</code> is <code>null</code>.
	 */
	public static boolean startCherryPick(@NotNull RepoState repoState, @NotNull MercurialViewContext context) {
		// Indexes "0" and "1" are the zero-based parameter positions.
		if (repoState == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (context == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		// Only the CHERRY_PICKING state opens the dialog; every other state returns false and
		// shows nothing.
		if (repoState.getKind() == HgRepositoryState.CHERRY_PICKING) {
			// Continuing is only offered when the repository is not dirty.
			OperationInProgressDialog choice = new OperationInProgressDialog("Cherry-Pick", CherryPickTexts.rawName(), !repoState.isDirty(), context.getDialogParent());
			// The runner reads the user's choice later, when the dialog is confirmed.
			choice.show(new CherryPickRunner(choice, repoState, context));
			return true;
		}

		return false;
	}

	/**
	 * Creates a new MercurialCherryPickAction.
	 *
	 * @param selection the selection.
	 * @param nodeResolver the node resolver.
	 * @param logContext the log context.
	 * @param wsp the window state provider.
	 * @param context the hg view context.
	 * @throws IllegalArgumentException if <code>selection</code>, <code>nodeResolver</code>,
	 * <code>logContext</code>, <code>wsp</code> or <code>context</code> is <code>null</code>.
	 */
	public MercurialCherryPickAction(@NotNull HgRepositorySelection selection, @NotNull NodeResolver nodeResolver,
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

		// Runs only after all fields are assigned, so code it triggers can use them.
		register();
	}

	@Override
	protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
		if (selection == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// Any selection with a node is accepted; the cast in handleSelection assumes that node is
		// a HgRepositoryNode.
		return selection.getSingleSelection() != null;
	}

	@Override
	protected void performOn(@NotNull HgRepositorySelection selection) {
		if (selection == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// canHandle already ensured a non-null node, so this check should not fire.
		HgRepositoryNode repositoryNode = Assertions.checkNotNull(selection.getSingleSelection());
		ChangesNode treeNode = repositoryNode.getTreeNode();

		DialogParent parent = context.getDialogParent();

		// first filter
		if (HgRepositoryStateCheck.isExcluded(repositoryNode, context)) {
			return;
		}

		// The dialog's revision source comes from the resolver for this repository node.
		CherryPickDialog cherrypickDialog = new CherryPickDialog(treeNode, logContext, windowState, nodeResolver.resolve(repositoryNode), parent);
	    cherrypickDialog.show(new CherryPickPerformer(this, cherrypickDialog, repositoryNode));
	}
}
