/*
 * Confirm action for the additional-branches dialog; confirming runs the stored continuation and
 * nothing else.
 */
package norterex;

final class AdditionalBranchesConfirmation extends ConfirmOrDeclineAction
{
	final Runnable next;
	
	AdditionalBranchesConfirmation(final Runnable next) {
        this.next = next;
    }
	
	@Override
	protected void onConfirmed() {
        this.next.run();
    }
}
