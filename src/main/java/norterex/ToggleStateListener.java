/*
 * Keeps ToggleAction2's enabled state current as frames come and go; when select returns true for
 * a removed frame, it also detaches itself from the frame manager.
 */
package norterex;

class ToggleStateListener implements FrameManagerListener
{
	final SelectionView selectionView;
	final ToggleAction2 action;

	ToggleStateListener(ToggleAction2 action, SelectionView selectionView)
	{
		this.action = action;
		this.selectionView = selectionView;
	}

	@Override
	public void frameAdded(final WindowFrame frame)
	{
		action.refreshEnabled();
	}

	@Override
	public void frameRemoved(final WindowFrame frame)
	{
		if (selectionView.select(frame))
		{
			this.selectionView.getFrameManager().removeFrameListener(this);
		}

		action.refreshEnabled();
	}
}
