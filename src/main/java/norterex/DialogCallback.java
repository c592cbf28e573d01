/*
 * Adapts a ProgressDialog to ProgressListener: cancellation state is read from and set on the
 * dialog's panel, and finishing runs on the UI thread.
 */
package norterex;

class DialogCallback implements ProgressListener {
	final ProgressDialog dialog;

	DialogCallback(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onFinished() {
		// syncExec makes the worker wait until the panel is finished and the dialog is closed,
		// unless it is already disposed.
		UiThread.syncExec(
			() -> {
				dialog.panel.finish();
				if (!dialog.isDisposed()) {
					dialog.close(-1);
				}
			});
	}

	@Override
	public boolean isCancelled() {
		return dialog.panel.isCancelled();
	}

	@Override
	public void setCancellable(boolean cancelled) {
		dialog.panel.setCancellable(cancelled);
	}
}
