package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the revert command for the selected repository through a dialog where a single commit is
 * picked.
 */
public final class RevertHandler2 extends RepositoryActionHandler {
	private final ActionFactory factory;
	private final CommitResolver resolver;
	final CommitMonitor commitMonitor;
	private final TreeStatusModel treeStatus;

	/**
	 * Shows a warning and returns true while the repository is in the reverting state, so callers
	 * can stop.
	 */
	public static boolean isRevertInProgress(@NotNull Repository2 repository,
											 @NotNull AppServices owner) {

		if (repository.getLayout() != RepositoryState3.REVERTING) {
			return false;
		}

		String title = "There is currently a Revert in progress.";
		String message = "You have to finish the Revert before you can continue. "
				+ "To finish the Revert use Commit, to abort use Discard.";
		WarningDialogs.show(RevertTexts.rawName(), title,
				message, false, owner.getOwner());

		return true;
	}

	public RevertHandler2(final SelectionContext manager,
						  final ActionFactory factory,
						  final CommitResolver resolver,
						  final CommitMonitor commitMonitor,
						  final AppServices services,
						  final TreeStatusModel treeStatus) {

		super(manager, services);
		this.factory = factory;
		this.commitMonitor = commitMonitor;
        this.treeStatus = treeStatus;
        this.resolver = resolver;
		// Computes the initial action state once all fields are set.
		update();
	}

	protected boolean isApplicable(@NotNull SelectionContext descriptor) {
		OpenRepository commit = descriptor.getRepository();
		return commit != null;
	}

	protected void revertSelected(@NotNull SelectionContext descriptor) {
		// isApplicable guarantees a repository here, so the not-null check should never fail.
		OpenRepository supplied = (OpenRepository) Checks.notNull(descriptor.getRepository());

		// Local changes can block the revert before any dialog opens.
		if (supplied.hasLocalChanges()) {
			if (PreconditionChecks.isBlocked(supplied, RevertTexts.rawName(),
					false, true, commitMonitor, services)) {
				return;
			}
		}

		WindowOwner owner = services.getOwner();

		// Stops if the working tree check is declined.
		if (!WorkingTreeChecks.confirmProceed(supplied, RevertTexts.rawName(), services.getOwner())) {
			return;
		}

		boolean autoCommitMode = AutoCommitPolicy.isEnabled(supplied);
		RevertDialog question = new RevertDialog(supplied, autoCommitMode, resolver, services, treeStatus, factory.createAction(supplied).getModel(), owner);

		question.open(new RevertCommitHandlerAction(this, question, supplied));
	}

	@Override
	protected boolean isApplicable(@NotNull ActionContext context) {
		return isApplicable((SelectionContext) context);
	}

	@Override
	protected void execute(@NotNull Object element) {
		revertSelected((SelectionContext) element);
	}

}
