package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Remote branch tag handler.
 */
public final class TagDisplayHandler extends AbstractRepoTask {

	private final WindowStateProvider tagSelector;

	/**
	 * Creates a new handler.
	 *
	 * @param request the actual event trigger
	 * @param context     the (environment) context
	 * @param tagSelector   to the tag creation handler
	 */
	public TagDisplayHandler(@NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull WindowStateProvider tagSelector) {
		super(request, context);

		this.tagSelector = tagSelector;

		// Eligibility is computed as soon as the handler is built, so tagSelector must be set
		// first.
		register();
	}

	/**
	 * Return whether the request has an eligible target reference set.
	 *
	 * @param request the current data model
	 * @return true, if a reference is selected
	 */
	protected boolean hasTargetRef(@NotNull StashViewModel request) {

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
		String subject = DialogTitles.tagTitle();
		// Stops when the repository or HEAD check fails.
		if (!RepositoryAction.checkRepositoryAndHead(target, subject, this.context.getDialogParent())) return;

		CommitEntry ref = request.getExtraState().getSingleCommitEntry();

		// The selection is tested again because it may have changed since the eligibility check.
		if (ref == null) {
			return;
		}

		// The selected branch name becomes the tag target.
		RemoteTagHandler.applyTags(target, new LabeledValue(ref.getCommitRef()), this.context, this.tagSelector);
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
