/*
 * Menu action that asks the log controller for an asynchronous refresh with the flag set to true
 * and an empty follow-up task.
 */
package norterex;

class RefreshAction extends UiAction
{
	final LogPanel2 logController;

	RefreshAction(LogPanel2 logController, String title)
	{
		super(title);
		this.logController = logController;
	}

	@Override
	protected void executeAction()
	{
		this.logController.refreshAsync
			(true, Runnables.EMPTY);
	}
}
