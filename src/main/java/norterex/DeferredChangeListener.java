/*
 * Forwards every reported item change into a postponed selection refresh of its tracker, run
 * through the UI thread helper.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DeferredChangeListener extends ChangeListenerAdapter
{
	final SelectionTracker tracker;

	DeferredChangeListener( SelectionTracker tracker )
	{
		this.tracker = tracker;
	}

	@Override
	public void onItemChanged( @NotNull TreeController controller, boolean isHint )
	{
		UiThread.syncExecUnless( () -> tracker.refresh( true ), tracker.manager );
	}
}
