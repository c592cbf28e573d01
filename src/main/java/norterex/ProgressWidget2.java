/*
 * A progress panel with a wrapped label, an optional bar and an optional Stop button, fed from
 * worker threads. setProgress and setText store values under the object's monitor and request a
 * coalesced update, and doRun later copies them to the widgets on the UI thread. Cancellation is a
 * ManagedCancelToken: the Stop command completes it, isCancelled reports it and finish resets it.
 * buildControl must run first, since prepare, finish and doRun use the label and wait-cursor
 * handle it creates.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.Nullable;

public final class ProgressWidget2 extends CoalescingTask implements Disposable, RefreshableContext {
	/**
	 * Cancel token for the running task, completed by resetState and reset by finish.
	 */
	private final ManagedCancelToken busyState = new ManagedCancelToken();

	private final boolean showButton;
	private final boolean showBar;

	private WaitCursorHandle parentDialog;
	private Label label;
	private ProgressBar progressBar;
	private UiAction cancelCommand;
	private Button cancelButton;

	private TaskBarProgress progressListener;

	/**
	 * Progress state shared by worker threads and the UI thread, guarded by this.
	 */
	private long currentValue;
	private long totalValue;
	private String text;

	public ProgressWidget2(boolean showButton, boolean showBar) {
		// coalesce quickly changing progress values into single update event
		super(50, false, true);

		this.showButton = showButton;
		this.showBar = showBar;
	}

	@Override
	public boolean isDisposed() {
		// Before buildControl both widgets are null, so this reports false.
		if (progressBar != null && progressBar.isDisposed()) {
			return true;
		}
		if (label != null && label.isDisposed()) {
			return true;
		}
		return false;
	}

	@Override
	protected void doRun() {
		UiThread.syncExec(
			() -> {
				// may run after the widgets were disposed
				if (progressBar != null && progressBar.isDisposed() || label.isDisposed()) {
					return;
				}

				synchronized (this) {
					// Until a positive total has been set, nothing is updated, not even the label
					// text.
					if (totalValue == 0) {
						// avoid invalid progress bar
						return;
					}
					if (progressBar != null) {
						WidgetFactory.setProgress(currentValue, totalValue, progressBar);
						if (progressListener != null) {
							progressListener.setProgressFraction(currentValue, totalValue);
						}
					}
					label.setText(TextUtils.nullToEmpty(text));
				}
			});
	}

	@Override
	public void setProgress(long currentValue, long totalValue) {
		// Rejects values outside 0 <= current <= total, such as 5 of 3.
		Assertions.check(currentValue >= 0);
		Assertions.check(totalValue >= 0);
		Assertions.check(currentValue <= totalValue);

		synchronized (this) {
			this.currentValue = currentValue;
			this.totalValue = totalValue;
		}
		runAsync();
	}

	@Override
	public void setText(String text) {
		synchronized (this) {
			this.text = text;
		}
		runAsync();
	}

	@Override
	public boolean isCancelled() {
		// Reports the state of the widget's own cancel token, which its Cancel command completes.
		return busyState.isCancelled();
	}

	@Override
	public void setCancellable(final boolean busy) {
		// Updates the token first, then enables or disables Stop on the UI thread, and finally
		// moves focus to Stop when it is enabled.
		busyState.setCancellable(busy);
		UiThread.syncExec(
			() -> {
				if (cancelCommand != null) {
					cancelCommand.setEnabledByUser(busy);
				}
			});
		runTask();
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	/**
	 * Must run on the UI thread before prepare() or finish(), which rely on the label and parent
	 * dialog set here.
	 */
	public Control buildControl(boolean wide, Composite parent) {
		// Wait-cursor handle for the parent's shell, switched on by prepare and off by finish.
		parentDialog = WaitCursorManager.forControl(parent.getShell());

		Composite result = WidgetFactory.createOutlinedComposite(parent);

		label = WidgetFactory.createWrappedLabel(DialogStrings.getPleaseWait(), result);
		label.setFont(UiThread.getEventQueue().getSmallFont());
		Layouts.cachePreferredSize(label);

		if (showBar) {
			progressBar = WidgetFactory.createProgressBar(result);
		}

		// Without a button, the label and the optional bar stack in a single column.
		if (!showButton) {
			GridLayoutHelper grid = GridLayoutHelper.createGrid(result);
			grid.addColumnGrow();
			grid.place(label, grid.addRowFixed(), 0);
			if (progressBar != null) {
				grid.addColumnFixed();
				grid.place(progressBar, grid.addRowFixed(), 0);
			}
		} else {
			cancelCommand = new CancelCommand(this, DialogStrings.getStopLabel());
			// Stop stays disabled until setCancellable(true) is called.
			cancelCommand.setEnabledByUser(false);
			cancelButton = ActionWidgets.createButton(cancelCommand, result);

			// Wide layout: the label and the bar span both columns, and the button sits under them
			// in the right column.
			if (wide) {
				GridLayoutHelper grid = GridLayoutHelper.createGrid(result);
				grid.addColumnGrow();
				grid.addColumnScaled();

				grid.placeSpan(label, grid.addRowFixed(), 0, 1, 2);
				if (progressBar != null) {
					grid.addColumnFixed();
					grid.placeSpan(progressBar, grid.addRowFixed(), 0, 1, 2);
				}
				grid.addColumnFixed();
				grid.place(cancelButton, grid.addRowFixed(), 1);
			}
			else {
				GridLayoutHelper grid = GridLayoutHelper.createGrid(result);
				grid.addColumnGrow();
				grid.addColumnMargin();
				grid.addColumnScaled();

				grid.addRowGrow();
				grid.placeFull(label, 0, 0, 1, 1, false, true, true, true);
				if (progressBar != null) {
					grid.addColumnFixed();
					grid.place(progressBar, grid.addRowFixed(), 0);
				}
				int row = grid.lastRowIndex() + 1;
				grid.placeFull(cancelButton, 0, 2, row, 1, false, true, true, true);
			}
		}
		return result;
	}

	/**
	 * Runs on the UI thread and waits for it. Focus moves to Stop only if the button exists, is
	 * not disposed and is enabled.
	 */
	public void runTask() {
		UiThread.syncExec(
			() -> {
				if (cancelButton != null && !cancelButton.isDisposed()) {
					if (cancelButton.isEnabled()) {
						cancelButton.setFocus();
					}
				}
			});
	}

	@Override
	public void prepare() {
		label.setText(DialogStrings.getPleaseWait());
		if (progressBar != null) {
			progressBar.setSelection(0);
		}
		parentDialog.setWaiting(true);
	}

	@Override
	public void finish() {
		// Clears any cancel request and turns the wait cursor off.
		busyState.reset();
		parentDialog.setWaiting(false);
	}

	public void resetState() {
		// Completing the token under the widget's monitor is what isCancelled then reports to the
		// task.
		synchronized (this) {
			busyState.complete();
		}
	}

	public void setProgressListener(@Nullable TaskBarProgress progressListener) {
		this.progressListener = progressListener;
	}
}
