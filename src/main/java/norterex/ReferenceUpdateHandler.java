package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handle commit filtering for the local branch.
 */
public final class ReferenceUpdateHandler extends AbstractRepoTask {

	private final StashSettingsProvider callbacks;
	private final BranchCallback ruleSet;

	/**
	 * Creates a new handler.
	 *
	 * @param request the actual event trigger
	 * @param context     the (environment) context
	 * @param callbacks      passed on to the commit filter runner
	 * @param ruleSet   passed on to the commit filter runner
	 */
	public ReferenceUpdateHandler(@NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull StashSettingsProvider callbacks, @NotNull BranchCallback ruleSet) {
		super(request, context);

		this.callbacks = callbacks;
		this.ruleSet = ruleSet;

		// Eligibility is computed as soon as the handler is built, so the fields must be assigned
		// before this call.
		register();
	}

	/**
	 * Return whether the request has an eligible target reference set.
	 *
	 * @param request the current data model
	 * @return true, if a reference is selected
	 */
	protected boolean hasTargetRef(@NotNull StashViewModel request) {

		// Without a scanner there is no repository and the action is disabled.
		RepoScanner2 target = request.getSingleSelection();
		if (target == null) {
			return false;
		}

		// Eligible: The selected ref
		CommitEntry selected = request.getExtraState().getSingleCommitEntry();
		return selected != null;
	}

	protected void handleSelection(@NotNull StashViewModel request) {

		RepoScanner2 target = Assertions.checkNotNull(request.getSingleSelection());

		// Check repository
		String subject = DialogTitles.branchTitle();
		// Stops quietly when the repository or HEAD check fails; the check uses the title shown in
		// its messages.
		if (!RepositoryAction.checkRepositoryAndHead(target, subject, this.context.getDialogParent())) return;

		CommitEntry ref = request.getExtraState().getSingleCommitEntry();

		// The selection can change after the eligibility check, so it is read and tested again
		// here.
		if (ref == null) {
			return;
		}

		// Delegate to the commit filter runner
		CommitFilterRunner.start(target, new LabeledValue(ref.getCommitRef()), this.context, this.callbacks, this.ruleSet);
	}

	@Override
	protected boolean isApplicableTo(@NotNull StashViewModel target) {
		return hasTargetRef(target);
	}

	@Override
	protected void performOn(@NotNull StashViewModel target) {
		handleSelection(target);
	}
}
