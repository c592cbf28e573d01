/*
 * Toggles the log view's wait state on the SWT thread: start marks the table busy, shows a status
 * message and sets the wait handle, and stop reverses these steps.
 */
package norterex;

class WaitStateListener implements Startable
{
	final WaitCursorHandle listener;
	final LogView2 owner;

	WaitStateListener(LogView2 view, WaitCursorHandle listener)
	{
		this.owner = view;
		this.listener = listener;
	}

	@Override
	public void start()
	{
		UiThread.checkSwtThread();
		if(this.owner.isDisposed())
		{
			return;
		}
		else if(this.owner.logTable.isBusy())
		{
			return;
		}
		else
		{
			this.owner.logTable.setBusy(true);
			this.owner.status.setText("Please wait");
			this.listener.setWaiting(true);
		}
	}

	@Override
	public void stop()
	{
		UiThread.checkSwtThread();
		// Only a change of the busy flag has an effect, so repeated calls do nothing; after
		// disposal, stop only clears the status.
		if(!this.owner.logTable.isBusy())
		{
			return;
		}
		else
		{
			this.owner.status.clear();
			if(this.owner.isDisposed())
			{
				return;
			}
			else
			{
				this.owner.logTable.setBusy(false);
				this.listener.setWaiting(false);
			}
		}
	}
}
