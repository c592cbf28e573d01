/*
 * Menu action that adds a submodule to the repository shown in a view. When the single selected
 * item is an uninitialized submodule, execute queues a SubmoduleAddAction for that path directly.
 * Otherwise it builds a SubmoduleAddWizard from the status item's repository snapshot and origin
 * URL, and gives it a SubmoduleAddFollowUp that queues the wizard's command once the user
 * confirms. canExecute follows the same two branches, and isVisible requires a single selected
 * item with a non-null detail status. The three injected collaborators are only passed through to
 * the wizard.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleAddActionHandler extends RepositoryAction
{
	private final ContextProvider submoduleSource;

	private final SvnCloneManager resultHandler;

	private final ResultListener dialogProvider;

	public SubmoduleAddActionHandler( @NotNull ViewActionContext context, @NotNull ContextProvider submoduleSource, @NotNull ResultListener dialogProvider, @NotNull SvnCloneManager resultHandler )
	{
		super( context );
		this.submoduleSource = submoduleSource;
		this.resultHandler = resultHandler;
		this.dialogProvider = dialogProvider;
	}

	@Override
	public void execute( @NotNull RepoView event )
	{
		final ItemDetail detail = event.getSelection().getSingle();
		// An uninitialized submodule skips the wizard: its path goes straight to a queued
		// SubmoduleAddAction titled with the unregister action text, and the method returns before
		// the status item is read.
		if( detail != null && detail.getDetail() == SubmoduleStatusType.UNINITIALIZED )
		{
			final KeyedSource keyed = detail.getPath();
			final BaseOutputSource title = new BaseOutputSource( SubmoduleLabels.getLocalizedUnregisterActionText() );
			this.context.getTaskQueue().execute( new SubmoduleAddAction( keyed, this.context.getDialogParent() ), title );
			return;
		}

		// canExecute enables this branch only for a non-null status item whose commit mode is
		// VALID.
		final KeyedSource keyed = Assertions.checkNotNull( event.getStatus().getItem() ).getPath();
		final GitRepoSnapshot node = keyed.getSource();
		final RemoteRef remoteRef = node.getState().getOriginRemote();
		// remoteUrl stays null when the state has no origin remote; the wizard and its config page
		// accept a null URL.
		final RemoteLocation remoteUrl = remoteRef != null ? remoteRef.getUrl() : null;

		// Git is offered as the submodule's source unless the repository is SVN-backed.
		final SubmoduleAddWizard wizard = new SubmoduleAddWizard( keyed, !node.hasOrigin(), this.dialogProvider, this.resultHandler, this.submoduleSource, remoteUrl, this.context.getDialogParent() );
		// The follow-up keeps this handler, for its context and task queue, and the wizard, whose
		// command it reads after confirmation.
		wizard.show( new SubmoduleAddFollowUp( this, wizard ) );
	}

	@Override
	public boolean canExecute( @NotNull RepoView event )
	{
		final ItemDetail detail = event.getSelection().getSingle();
		if( detail != null && detail.getDetail() == SubmoduleStatusType.UNINITIALIZED )
		{
			return true;
		}

		final RepoItem item = event.getStatus().getItem();
		// Without a single uninitialized-submodule selection, the action is enabled only when a
		// status item exists and its commit mode is VALID.
		return item != null && item.getCommit().getMode() == ValidityStatus.VALID;
	}

	@Override
	public boolean isVisible( @NotNull RepoView event )
	{
		final ItemDetail detail = event.getSelection().getSingle();
		return detail != null && detail.getDetail() != null;
	}
}
