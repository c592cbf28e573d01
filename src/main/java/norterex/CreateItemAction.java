/*
 * Menu action that creates the selected branch on its push target through a PushSupport, labelled
 * "Create" plus that support's label via DialogStrings.appendEllipsis. The constructor registers
 * the action, then refreshes the label on each repository context change and once immediately.
 * computeApplicable needs a supported PushSupport and a single selected branch; isApplicableTo
 * further needs a head snapshot and canPush for the branch and the target from findTarget, which
 * performOn also uses before pushing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreateItemAction extends BaseTask
{
	private final PushSupport action;
	
	public CreateItemAction(
			final @NotNull PushSupport action,
			final @NotNull RepositoryNode repository,
			final @NotNull ViewActionContext actionContext)
	{
		super(repository,actionContext);
		this.action=action;
		register();

		repository.addContextListener(new ActionContextListener()
		{
			public void contextChanged()
			{
				updateLabel();
			}
		});
		
		updateLabel();
	}


	protected boolean isApplicableTo(final @NotNull RepositoryNode repository)
	{
		if (repository.getHead() == null)
			return false;

		GitRepoSnapshot repo=repository.getHead();

		RefItem ref=repository.getBranchSelection().firstBranch();
		if (ref==null) return false;

		BranchName destRef=findTarget(ref,repo);
		return action.canPush(ref.getBranch(),destRef);
	}


	protected boolean computeApplicable(final @NotNull RepositoryNode repository)
	{
		if (!action.isSupported())
			return false;
		return repository.getBranchSelection().hasSingleBranch();
	}


	protected void performOn(final @NotNull RepositoryNode repository)
	{
		GitRepoSnapshot repo=repository.getHead();

		RefItem ref=repository.getBranchSelection().requireFirstBranch();
		BranchName destRef=findTarget(ref,repo);

		action.push(repo,ref.getRefPointer().getRef(),destRef);
	}


	private void updateLabel()
	{
		String label=action.getLabel();
		setName(DialogStrings.appendEllipsis("Create "+label));
	}


	private static @Nullable BranchName findTarget(
			final @NotNull RefItem ref,
			final @NotNull GitRepoSnapshot repo)
	{
		BranchName srcRef=ref.getBranch();

		// A remote-tracking source is its own target; a local branch yields its tracked branch
		// only if it tracks one and has a branch config entry, otherwise null, which canPush and
		// push receive as the destination.
		if (!srcRef.isRemoteTracking(true))
		{
			if (!ref.isTracking()) return null;

			// ref must be configured at least with remote-name
			RemoteEntryConfig remote=repo.getState().findBranchEntry(ref.getBranch());
			if (remote==null) return null;

			return ref.getTrackedBranch();
		}

		return srcRef;
	}
}
