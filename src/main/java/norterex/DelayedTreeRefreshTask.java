package norterex;

import org.eclipse.swt.widgets.Widget;

/**
 * Refreshes the view when the delay has elapsed, unless the view is disposed.
 */
class DelayedTreeRefreshTask extends DelayedTask
{
	final RepositoryTreeView view;
	final ToolbarRefresher owner;

	DelayedTreeRefreshTask( ToolbarRefresher owner, int millis, boolean repeat, Widget widget, RepositoryTreeView view )
	{
		super( millis, repeat, widget );
		this.owner = owner;
		this.view = view;
	}

	@Override
	protected void onTick()
	{
		if( view.isDisposed() )
			return;
		view.refresh();
	}
}
