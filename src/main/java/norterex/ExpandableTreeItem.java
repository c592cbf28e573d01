/*
 * Builds a one-row SWT tree whose single root item acts as a collapsible header, and reports each
 * expansion change to a subclass through onExpandChanged. The space key, arrow traversal and mouse
 * clicks on the row toggle the root item directly and notify at once. Native Expand and Collapse
 * events are not reported immediately; instead the notification is queued on the UI thread and
 * reads the state once the tree has handled the event. setExpanded notifies only when the state
 * actually changes.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

public abstract class ExpandableTreeItem
{

	private final Tree tree;
	private final TreeItem rootItem;

	protected ExpandableTreeItem( @NotNull String title, @NotNull Composite parent )
	{
		// SINGLE and NO_SCROLL keep the tree a plain header row with no scrollbars.
		tree = new Tree( parent, SWT.SINGLE | SWT.NO_SCROLL );
		tree.setBackground( parent.getBackground() );
		ThemeHelper.setSkinClass( "inherit", tree );
		// Selection colours are painted by DpiUtil during EraseItem rather than left to the
		// platform.
		tree.addListener( SWT.EraseItem, event -> {
			DpiUtil.paintSelectionBackground( event );
			DpiUtil.paintSelectionForeground( event );
		} );

		rootItem = new TreeItem( tree, SWT.NONE );
		setTitle( title );
		// The preferred size is cached once the title is set, so that it matches the header text.
		Layouts.cachePreferredSize( tree );

		// Placeholder child so the root item can be expanded
		new TreeItem( rootItem, SWT.NONE );

		// One listener handles all five event types, telling them apart by event.type.
		Listener listener = event -> {
			if( event.type == SWT.KeyDown )
			{
				handleKey( event );
			}
			else if( event.type == SWT.Traverse )
			{
				handleTraversal( event );
			}
			else if( event.type == SWT.MouseUp )
			{
				handleClick( event );
			}
			else if( event.type == SWT.Expand || event.type == SWT.Collapse )
			{
				scheduleUpdate();
			}
		};
		tree.addListener( SWT.KeyDown, listener );
		tree.addListener( SWT.Traverse, listener );
		tree.addListener( SWT.MouseUp, listener );
		tree.addListener( SWT.Expand, listener );
		tree.addListener( SWT.Collapse, listener );
	}

	protected abstract void onExpandChanged( boolean isExpanded );

	public void setTitle( String title )
	{
		rootItem.setText( title );
	}

	public Control getControl()
	{
		return tree;
	}

	public boolean isExpanded()
	{
		return rootItem.getExpanded();
	}

	public void setExpanded( boolean expanded )
	{
		// Returning early means a call that leaves the state unchanged fires no onExpandChanged.
		if( isExpanded() == expanded )
		{
			return;
		}

		rootItem.setExpanded( expanded );
		syncExpanded();
	}

	private void handleKey( Event event )
	{
		// Toggle expansion on space key
		if( event.keyCode == SWT.SPACE )
		{
			rootItem.setExpanded( !isExpanded() );
			syncExpanded();
			// Clearing doit and setting the type to None stops the tree and any later listeners
			// from handling the same space press again.
			event.doit = false;
			event.type = SWT.None;
		}
	}

	private void handleTraversal( Event event )
	{
		// The next arrow only opens a closed header and the previous arrow only closes an open
		// one; other traversal details are ignored.
		if( event.detail == SWT.TRAVERSE_ARROW_NEXT )
		{
			if( !isExpanded() )
			{
				rootItem.setExpanded( true );
				syncExpanded();
			}
		}
		else if( event.detail == SWT.TRAVERSE_ARROW_PREVIOUS )
		{
			if( isExpanded() )
			{
				rootItem.setExpanded( false );
				syncExpanded();
			}
		}
	}

	private void handleClick( Event event )
	{
		// A null item means the click landed on empty tree area, which leaves the header as it is.
		if( tree.getItem( new Point( event.x, event.y ) ) == null )
		{
			return;
		}
		rootItem.setExpanded( !isExpanded() );
		syncExpanded();
	}

	private void scheduleUpdate()
	{
		// The notification is skipped if the tree has been disposed before the queued call runs.
		UiThread.asyncExecUnlessDisposed( this::syncExpanded, tree );
	}

	private void syncExpanded()
	{
		onExpandChanged( isExpanded() );
	}
}
