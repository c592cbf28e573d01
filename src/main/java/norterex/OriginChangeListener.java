/*
 * Refreshes the owner's ref tree on each change notification, casting the notified object to
 * RefreshableModel first.
 */
package norterex;

class OriginChangeListener implements DateChangeListener
{
	final LogView2 owner;

	OriginChangeListener(LogView2 owner)
	{
		this.owner = owner;
	}

	public void onChanged(RefreshableModel model)
	{
		this.owner.refTree.refresh();
	}

	@Override
	public void notifyChanged(Object objects)
	{
		this.onChanged((RefreshableModel)objects);
	}
}
