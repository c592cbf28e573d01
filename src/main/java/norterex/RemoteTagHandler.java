package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remote branch tag handler.
 */
public final class RemoteTagHandler extends AbstractRepoTask {

	private final WindowStateProvider tagSelector;

	/**
	 * Queues the tag dialog action; a null target leaves the tagged object unset.
	 */
	public static void applyTags(GitRepoSnapshot node, @Nullable Pathed target, ViewActionContext context, WindowStateProvider tagSelector) {
		TaskQueue queue = context.getTaskQueue();
		queue.setRunner(new AddTagAction(node, context, queue, target, tagSelector));
	}

	/**
	 * Creates a new handler.
	 *
	 * @param request the actual event trigger
	 * @param context     the (environment) context
	 * @param tagSelector   to the tag creation handler
	 */
	public RemoteTagHandler(@NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull WindowStateProvider tagSelector) {
		super(request, context);

		this.tagSelector = tagSelector;

		register();
	}

	/**
	 * Return whether the request has a repository.
	 *
	 * @param request the current data model
	 * @return true, if a repository is available
	 */
	protected boolean hasReference(@NotNull StashViewModel request) {

		return request.getSingleSelection() != null;
	}

	/**
	 * Only a single local branch counts; with more than one selection the answer is always false.
	 */
	protected boolean isDeletable(@NotNull StashViewModel request) {

		if (request.getBranchSelection().hasSingleBranch()) {
			BranchName ref = request.getBranchSelection().requireFirstBranch().getBranch();
			return ref.isBranch();
		}
		return false;
	}

	protected void handleSelection(@NotNull StashViewModel request) {

		RepoScanner2 target = Assertions.checkNotNull(request.getSingleSelection());

		// Check repository
		String subject = DialogTitles.tagTitle();
		if (!RepositoryAction.checkRepositoryAndHead(target, subject, this.context.getDialogParent())) return;

		// No target is passed, so the tag is not tied to any selected ref.
		applyTags(target, null, this.context, this.tagSelector);
	}

	@Override
	protected boolean isApplicableTo(@NotNull StashViewModel target) {
		return hasReference(target);
	}

	@Override
	protected boolean computeApplicable(@NotNull StashViewModel target) {
		return isDeletable(target);
	}

	@Override
	protected void performOn(@NotNull StashViewModel target) {
		handleSelection(target);
	}
}
