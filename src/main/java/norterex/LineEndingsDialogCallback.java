/*
 * Connects the line-endings dialog's outcome to the caller's handlers: a confirmed dialog passes
 * its selectedLineEnding to the consumer, and anything else runs cancelAction.
 */
package norterex;

final class LineEndingsDialogCallback extends ConfirmOrDeclineAction
{

	final ObjectConsumer consumer;
	final LineEndingsDialog dialog;
	final Runnable cancelAction;

	LineEndingsDialogCallback(ObjectConsumer consumer, LineEndingsDialog dialog, Runnable cancelAction)
	{
		this.consumer = consumer;
		this.dialog = dialog;
		this.cancelAction = cancelAction;
	}

	@Override
	protected void onConfirmed()
	{
		// Reads the field that onAffirmation sets before it calls super.onAffirmation.
		consumer.consume(dialog.selectedLineEnding);
	}

	@Override
	protected void onNotConfirmed()
	{
		cancelAction.run();
	}

}
