/*
 * Menu action that starts a branch-creation command for a single selected Mercurial repository.
 * The constructor checks its arguments and registers the action. computeApplicable and
 * isApplicableTo decide from the selection and the working-copy state whether the action applies.
 * performOn hands a CreateBranchCommand to the settings' command host.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ForkBranchAction extends MercurialActionBase
{
	public ForkBranchAction(@NotNull final HgRepositorySelection event, @NotNull final MercurialViewContext viewContext)
	{
		super(event, viewContext);
		if (event == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		if (viewContext == null) throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
		register();
	}

	@Override
	protected boolean computeApplicable(@NotNull final HgRepositorySelection event3)
	{
		if (event3 == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		// Applicable exactly when the selection resolves to one repository node; the dirty and
		// conflict state is only checked in isApplicableTo.
		return event3.getSingleSelection() != null;
	}

	@Override
	protected boolean isApplicableTo(@NotNull final HgRepositorySelection event)
	{
		if (event == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		final RepoSnapshot snapshot = event.getBranchModel();
		// A repository must be picked; a dirty working copy blocks forking unless it is in conflict.
		return event.getSingleSelection() != null && (!snapshot.isDirty() || snapshot.isConflicted());
	}

	@Override
	protected void performOn(@NotNull final HgRepositorySelection event3)
	{
		if (event3 == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
		final HgRepositoryNode repositoryNode = Assertions.checkNotNull(event3.getSingleSelection());
		// Stops without creating a branch when checkRepositoryNotEmpty returns false.
		if (!checkRepositoryNotEmpty(repositoryNode, context.getDialogParent())) {
			return;
		}

		final CommandHost host = context.getSettings();
		// Installs the create-branch command as the host's runner; it receives only the repository
		// node, the host and the dialog parent.
		host.setRunner(new CreateBranchCommand(repositoryNode, host, context.getDialogParent()));
	}
}
