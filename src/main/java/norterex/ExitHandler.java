/*
 * Asks the user to confirm quitting while risky work is pending, and blocks the calling UI thread
 * until the dialog answers. Menu building and frame-close callbacks are left to subclasses. The
 * confirmation state travels through one-element arrays shared with ExitConfirmListener.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

public abstract class ExitHandler {

	private final String appName;

	protected ExitHandler(String appName) {
		this.appName = appName;
	}

	/**
	 * Activates the given frame and asks the user if he really wants to exit.
	 *
	 * @param selected Risky close operation if user wants to ignore risk
	 * @param frame Frame to be closed
	 * @param continuation Action to perform if user accepts
	 * @return true if the user has confirmed
	 */
	public boolean confirmExit(
			@NotNull CommandStatus selected,
			@NotNull ContentFrame frame,
			@NotNull Runnable continuation) {
		frame.activate();

		boolean mac = Platform2.isMac();
		// Mac uses "Quit" and other platforms "Exit". The verb feeds the dialog title, the
		// messages and the button text.
		String eqAction = mac ? "Quit" : "Exit";
		String needAction = eqAction;

		String msg1;
		String msg2;
		// Every status other than RUNNING_COMMAND, OK included, is worded as unsaved changes.
		if (selected == CommandStatus.RUNNING_COMMAND) {
			msg1 = "Processes are still running. " + needAction + "ing now will forcible stop them which might cause data-loss!";
			msg2 = "Force " + needAction;
		} else {
			msg1 = "There are unsaved changes which would be lost when " + eqAction.toLowerCase() + "ing now!";
			msg2 = "Discard Changes & " + needAction;
		}

		// user may cancel
		boolean cancel = true;

		boolean[] accepted = {
				false
		};

		// Stays true while the dialog is open. The listener clears it on any option, which ends
		// the wait loop below.
		boolean[] ret = {
				true
		};
		DialogParent dialogParent = UiThread.getDisplay().getRootParent();
		String msg = "Do you really want to " + needAction.toLowerCase() + " " + appName + "?";
		CheckboxDialog frame2 = new CheckboxDialog(needAction, msg, msg1, msg2, cancel, null, dialogParent);
		ConfirmOrDeclineAction callback = new ExitConfirmListener(this, accepted, continuation, ret);
		frame2.show(callback);

		// block current thread, but process events from SWT-queue to allow handling/seeing the dialog
		Display display = Display.getCurrent();
		// Must run on the SWT UI thread, because Display.getCurrent returns null on other threads.
		// The loop also stops if the display is disposed; the method then returns false unless the
		// user had already accepted.
		while (ret[0] && !display.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return accepted[0];
	}

	public abstract void buildMenu(@NotNull Menu menu, FrameManager manager);

	public abstract void beforeFramesClose(FrameManager manager);

	public abstract void onAllFramesClosed();
}
