package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A tracker listening for a changing selection in a RepositoryTreeTable and for changes reported by a ListenerList.
 */
public abstract class SelectionTracker
{
	/**
	 * Called when the selection changes or, delayed, when a change is reported
	 *
	 * @param target    the selected item in the tree or null if not on a node or no selection
	 * @param postponed whether the current call is because of a reported change or because a new selection was notified
	 */
	protected abstract void notifySelection( @Nullable ActionTarget target, boolean postponed );

	final RepositoryTreeTable manager;

	protected SelectionTracker( RepositoryTreeTable manager )
	{
		this.manager = manager;
	}

	/**
	 * Each call registers another pair of listeners, so calling it twice notifies twice.
	 */
	protected void attach( ListenerList listeners )
	{
		manager.addSelectionListener( new SelectionForwarder( this ) );
		listeners.addListener( new DeferredChangeListener( this ) );
	}

	/* private */ void refresh( boolean postponed )
	{
		// Both no selected repository and a repository without a target are reported as null.
		ManagedRepository targetNode = manager.getSelectedRepository();
		if( targetNode == null )
			notifySelection( null, postponed );
		else
		{
			ActionTarget target = targetNode.getNodeContext().getTarget();
			if( target == null )
				notifySelection( null, postponed );
			else
				notifySelection( target, postponed );
		}
	}
}
