package norterex;

/**
 * Disposes the display, then exits with -1.
 */
class ExitOnCloseAction extends OptionHandler2 {

	final CrashReportLogger owner;

	ExitOnCloseAction(CrashReportLogger crashLogger) {
		super();
		this.owner = crashLogger;
	}

	@Override
	protected void getValue() {
		UiThread.disposeDisplay();
		System.exit(-1);
	}

}
