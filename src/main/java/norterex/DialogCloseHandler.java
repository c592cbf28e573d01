package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs as a dispose listener on the dialog shell, then reschedules itself on the UI thread until
 * the shell is fully disposed, and only then re-enables the parent and reports the result.
 */
final class DialogCloseHandler implements Runnable, Listener {
	final Shell shell;
	final OptionHandler optionHandler;
	final BaseDialog dialog;

	/*package*/ DialogCloseHandler (BaseDialog dialog, Shell shell, OptionHandler optionHandler) {
		this.dialog = dialog;
		this.shell = shell;
		this.optionHandler = optionHandler;
		}

	@Override
	public void handleEvent (Event event) {
		if (this.dialog.hasChildShells ()) {
			this.dialog.getLog ().warn ("Disposing dialog with child dialog(s) - " + this.dialog.debugName + " " + ((Object)this).toString (), new Throwable ());
			}
		// A dialog must be disposed only once; the "miratra.disposing" marker is set right after
		// this check so a second dispose trips the assertion.
		Assertions.check (this.dialog.shell.getData ("miratra.disposing") == null);
		// Other code uses this marker to skip shells that are being torn down, e.g. when searching
		// for the active modal shell.
		this.dialog.shell.setData ("miratra.disposing", Boolean.TRUE);
		this.dialog.getLog ().debug ("Disposing dialog " + this.dialog.debugName);
		DockIconHandler.forgetShell (this.dialog.shell);
		this.dialog.owner.onDialogOpened (this.dialog);
		this.dialog.onBeforeOpen ();
		this.dialog.getLog ().debug ("Cleaned up dialog " + this.dialog.debugName);
		// Deferred because the shell is not yet disposed while its own dispose event is being
		// handled.
		UiThread.asyncExec (this);
		}

	@Override
	public void run () {
		this.dialog.getLog ().debug ("Close-handler for dialog " + this.dialog.debugName);
		if (this.dialog.shell.isDisposed ()) {
			// The parent is only touched if it still exists; a disposed parent is left alone.
			if (BaseDialog.DISABLE_PARENT_WHILE_OPEN && this.shell != null && !this.shell.isDisposed ()) {
				this.dialog.getLog ().debug ("Enabling parent for dialog " + this.dialog.debugName);
				this.shell.setEnabled (true);
				// Focus is restored only to a control that still lives in the re-enabled parent
				// shell.
				if (this.dialog.focusBefore != null && !this.dialog.focusBefore.isDisposed () && this.dialog.focusBefore.getShell () == this.shell) {
					this.dialog.focusBefore.setFocus ();
					}
				}
			this.dialog.getLog ().debug ("Showed dialog " + this.dialog.debugName + " (" + this.dialog.describeOption (this.dialog.result) + ")");
			// The option handler is called exactly once, after the shell is gone, so it never sees
			// a half-disposed dialog.
			this.optionHandler.handleOption (this.dialog.result);
			} else {
			// the shell is not yet disposed, so try again later
			this.dialog.getLog ().warn ("Delaying close-handler " + this.dialog.debugName);
			// Polls every 50 ms until the shell reports disposed.
			UiThread.timerExec (50, this);
			}
		}
	}
