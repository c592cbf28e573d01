/*
 * Registers itself on construction and applies to every repository node, hidden ones included;
 * performing it opens the main view on the node's head repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the main view, for the selected repository if there is one.
 */
final class MainViewAction extends ProjectActionBase
{
	private final FileOpenListener navigator;

	public MainViewAction( RepositoryNode selection, FileOpenListener navigator )
	{
		super( selection );
		this.navigator = navigator;

		register();
	}

	@Override
	protected boolean isApplicableTo( @NotNull Object cw )
	{
		return canShow( (RepositoryNode) cw );
	}

	protected boolean canShow( @NotNull RepositoryNode item )
	{
		return true;
	}

	@Override
	protected boolean isShowingHidden()
	{
		return true;
	}

	@Override
	protected void performOn( @NotNull Object item )
	{
		showMain( (RepositoryNode) item );
	}

	protected void showMain( @NotNull RepositoryNode item )
	{
		final GitRepoSnapshot repo = item.getHead();
		// With no head there is no directory to open, so only the view target is switched to main.
		if( repo != null ) {
			navigator.open( repo.getDirectory(), ViewTarget.main, true );
		}
		else {
			navigator.onTargetChanged( ViewTarget.main );
		}
	}
}
