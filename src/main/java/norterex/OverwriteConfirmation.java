package norterex;

/**
 * Runs the next step once overwriting is confirmed.
 */
final class OverwriteConfirmation extends OptionHandler2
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
