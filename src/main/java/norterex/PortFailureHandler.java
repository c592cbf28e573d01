/*
 * Builds the error dialog shown when no local port could be bound, with its OK button relabelled
 * "Exit". SocketProtocol.failAndExit runs it, then disposes the display and exits.
 */
package norterex;

final class PortFailureHandler extends DialogTask {
	@Override
	@org.jetbrains.annotations.NotNull
	protected BaseDialog createDialog () {
		String title = AppLocations.getSecondaryPath();

		MessageDialog dialog = MessageDialog.showError(AppLocations.getSecondaryPath(), title + " failed to create a local port.", "Please check your system's network settings and permissions.", true, UiThread.getDisplay().getRootParent());
		dialog.setOkText("Exit");

		if (dialog == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return dialog;
	}


}
