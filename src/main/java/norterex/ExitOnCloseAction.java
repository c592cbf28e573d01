/*
 * Confirm action of the out-of-memory dialog: disposes the UI display, then exits the JVM with
 * status -1.
 */
package norterex;

class ExitOnCloseAction extends ConfirmOrDeclineAction {

	final CrashReportLogger owner;

	ExitOnCloseAction(CrashReportLogger crashLogger) {
		super();
		this.owner = crashLogger;
	}

	@Override
	protected void onConfirmed() {
		UiThread.disposeDisplay();
		System.exit(-1);
	}

}
