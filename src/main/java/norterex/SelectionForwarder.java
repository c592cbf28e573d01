/*
 * Turns each selection change into an immediate, non-postponed refresh of its tracker.
 */
package norterex;

class SelectionForwarder implements SelectionListener3
{
	final SelectionTracker tracker;

	SelectionForwarder( SelectionTracker tracker )
	{
		this.tracker = tracker;
	}

	@Override
	public void selectionChanged()
	{
		tracker.refresh( false );
	}
}
