/*
 * Enables and runs deletion of selected files or of a single directory, handing the work to a
 * PatchTaskFactory that creates the delete jobs. The list selection takes precedence over the
 * directory tree in both the applicability check and performOn.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class HgDeleteAction extends MercurialActionBase
{
	/**
	 * Built with the task context, so the jobs it creates can read it.
	 */
	private final DeleteOperation helper;

	public HgDeleteAction(HgRepositorySelection selectionModel, MercurialViewContext viewContext, TaskContext context)
	{
		super(selectionModel, viewContext);

		this.helper = new PatchTaskFactory(this, viewContext.getSettings(), viewContext.getDialogParent(), context);
		register();
	}

	@Override
	protected boolean isApplicableTo(@NotNull HgRepositorySelection event)
	{
		if (event == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		final Selection selection = event.getListModel();
		// With list items selected, at least one of them must be flagged. Without them, exactly
		// one directory must be selected; it must have no MISSING status and must not be the
		// repository root, so selecting only the root yields false.
		if (selection.hasItems())
		{
			return selection.isAnyFlagged();
		}
		else
		{
			final CommitSelection commits = event.getDirectoryModel();

			final LocalChange commitSelection = commits.getSingle();
			if (commitSelection == null)
			{
				return false;
			}

			return commits.isDisjointFrom(FileStatus.of(FileStatus.MISSING)) && !commitSelection.getModelPath().equals(UnixPath.ROOT);
		}
	}

	@Override
	protected boolean computeApplicable(@NotNull HgRepositorySelection event)
	{
		if (event == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// Holds unless a single directory is selected and its status is unchanged; with no single
		// selection it stays true.
		final LocalChange selection = event.getDirectoryModel().getSingle();
		return selection == null || !selection.getFileStatus().isUnchanged();
	}

	@Override
	protected void performOn(@NotNull HgRepositorySelection event)
	{
		if (event == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		final Selection selection = event.getListModel();
		// Passes the selected changesets only if the list has items, else null, together with the
		// single selected directory, which may itself be null.
		helper.delete(selection.hasItems() ? selection.getChangesets() : null, event.getDirectoryModel().getSingle());
	}

}
