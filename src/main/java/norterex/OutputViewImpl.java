/*
 * Output view panel that builds the widgets for a command output manager and writes them back into
 * it. It stores the toolbar and the tree in the manager's fields, which the manager's execute and
 * applyState and the cancel-link handler depend on. It also makes the manager's root node the
 * hidden root of the tree.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class OutputViewImpl extends FocusGroupPanel {
	final CommandOutputManager owner;

	OutputViewImpl( CommandOutputManager owner,
	                String id,
	                String title,
	                FocusTracker focusTracker )
	{
		super( id, title, focusTracker );
		this.owner = owner;
	}

	@NotNull
	@Override
	protected Control createExtraControl( @NotNull Composite composite )
	{
		if ( composite == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
		}
		// The toolbar is stored on the manager, which later applies toolbar state through it.
		owner.toolbar = ToolbarFactory.forComposite( composite );
		Control control = owner.toolbar.getControl();
		return control;
	}

	@NotNull
	@Override
	protected Control createControl( @NotNull Composite composite )
	{
		if ( composite == null )
		{
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
		}
		BorderPanel tp = BorderPanel.createDecorated( composite );
		// The tree is built inside the decorated panel's frame and tied to the root node, which is
		// hidden so that only groups show. Link clicks are routed to the cancel handler.
		owner.outputWindow = CommitListTree.create( tp.getFrame(), false, new Point( 100, 50 ), new GroupRenderer() );
		owner.outputWindow.cleanupExpanded();
		owner.commands.setLock( owner.outputWindow );
		owner.outputWindow.setRoot( owner.commands );
		owner.outputWindow.setRootVisible( false );
		owner.outputWindow.addInputListener( new CancelLinkHandler( this ) );
		Layouts.setPreferredSize( owner.outputWindow.getTree(), new Point( 100, 50 ) );
		Composite child = tp.layoutChild();
		if ( child == null )
		{
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
		}
		return child;
	}

	@Override
	protected Set focusComponents()
	{
		// Only the tree widget takes part in focus tracking.
		return Collections.singleton( owner.outputWindow.getTree() );
	}
}
