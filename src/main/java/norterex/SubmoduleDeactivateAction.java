/*
 * Action that deactivates one selected submodule after a confirmation dialog. It is visible for
 * any single selection with a status, and enabled only for initialized or modified submodules.
 * execute shows a checkbox dialog and hands the work to a DeactivateSubmoduleAction on confirm.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleDeactivateAction extends RepositoryAction
{
	/**
	 * States in which deactivation is allowed; any other status, including null, keeps the action
	 * disabled.
	 */
	private static final Set activeStates = SubmoduleStatusType.setOf( new SubmoduleStatusType[] {SubmoduleStatusType.INITIALIZED, SubmoduleStatusType.MODIFIED} );

	public SubmoduleDeactivateAction( ViewActionContext context )
	{
		super( context );
	}

	@Override
	public boolean canExecute( @NotNull RepoView event )
	{
		final ItemDetail detail = event.getSelection().getSingle();
		if( detail == null )
		{
			return false;
		}
		return activeStates.contains( detail.getDetail() );
	}

	@Override
	public boolean isVisible( @NotNull RepoView event )
	{
		final ItemDetail detail = event.getSelection().getSingle();
		return detail != null && detail.getDetail() != null;
	}

	@Override
	public void execute( @NotNull RepoView event )
	{
		final DialogParent dialogParent = this.context.getDialogParent();

		// The selection is asserted non-null, which canExecute requires before enabling the
		// action.
		final KeyedSource submodule = Assertions.checkNotNull( event.getSelection().getSingle() ).getPath();
		// Only confirmation runs DeactivateSubmoduleAction, built from this action and the
		// selected submodule path.
		new CheckboxDialog( "Deactivate Submodule" //
				, "Do you want to deactivate submodule '" + submodule.getRepoPath().withoutLeadingSlash() + "'?" //
				, "Deactivating a submodule will hide it from the Files view. " //
						+ "To reactive the submodule later, toggle display of ignored files and reinitialize the submodule." //
				, "Deactivate" //
				, false //
				, null //
				, dialogParent //
		).showAndRunOnConfirm( new DeactivateSubmoduleAction( this, submodule ) );
	}
}
