/*
 * Confirm action for PushController's overwrite dialogs; confirming just runs the stored
 * continuation.
 */
package norterex;

final class OverwriteConfirmation extends ConfirmOrDeclineAction
{
	final Runnable next;
	
	OverwriteConfirmation(final Runnable next) {
        this.next = next;
    }
	
	@Override
	protected void onConfirmed() {
        this.next.run();
    }
}
