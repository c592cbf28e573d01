/*
 * Result handler for CheckboxDialog.show: on confirmation it writes the inverted checkbox state to
 * the store under name, then runs target.
 */
package norterex;

final class SuppressionAction extends ConfirmOrDeclineAction
{
	final SuppressionStore sink;
	final String name;
	final CheckboxDialog dialog;
	final Runnable target;

	SuppressionAction(SuppressionStore sink, String name, CheckboxDialog dialog, Runnable target)
	{
		this.sink = sink;
		this.name = name;
		this.dialog = dialog;
		this.target = target;
	}

	@Override protected void onConfirmed()
	{
		// A checked "Don't show again" box stores false for name.
		this.sink.setSuppressed(this.name, !this.dialog.isCheckboxChecked());
		// The target runs only after the store has been updated.
		this.target.run();
	}
}
