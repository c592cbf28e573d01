/*
 * A dialog that runs an UpdateRequest on a TaskContext while showing a ProgressWidget2 panel, then
 * closes itself when the task ends. The panel is built in populateShell and the worker starts in
 * onOpened, so the panel exists before the task reports to it. Progress and cancellation go
 * through a DialogCallback that forwards to the panel. The task's result is either stored and run
 * after the dialog closes, or handed to an EdtHolder.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgressDialog extends BaseDialog {
	private final UpdateRequest task;
	private final TaskContext executor;
	private final boolean showProgressBar;
	private final boolean modal;
	private final ProgressListener progressCallback;
	private final EdtHolder resultHandler;
	/**
	 * Package-visible for DialogCallback; it is null until populateShell runs.
	 */
	ProgressWidget2 panel;
	/**
	 * Written by the worker and read by the close handler, both under the dialog's monitor.
	 */
	private EdtResult taskResult;

	/**
	 * With no result handler, the worker leaves its result in taskResult, and the close handler
	 * runs it with the parent; a null result does nothing.
	 */
	public static void showTask(@NotNull UpdateRequest task, @NotNull TaskContext executor, @NotNull String title, boolean showProgressBar, boolean modal, @NotNull final DialogParent parent) {
		UiThread.checkSwtThread();

		final ProgressDialog dialog = new ProgressDialog(task, executor, showProgressBar, modal, title, null, parent);
		dialog.show(
			(option) -> {
				EdtResult result;
				// taskResult is written by the worker thread under the dialog's lock, so it is read
				// under the same lock.
				synchronized (dialog) {
					result = dialog.taskResult;
				}
				if (result != null) {
					result.runInEdt(parent);
				}
			});
	}

	public static void showTaskWithHandler(@NotNull UpdateRequest task, @NotNull TaskContext executor, @NotNull String title, boolean showProgressBar, boolean modal, @NotNull EdtHolder resultHandler, @NotNull DialogParent parent) {
		UiThread.checkSwtThread();

		final ProgressDialog dialog = new ProgressDialog(task, executor, showProgressBar, modal, title, resultHandler, parent);
		dialog.show(OptionHandler.DUMMY);
	}

	private ProgressDialog(@NotNull UpdateRequest task, @NotNull TaskContext executor, boolean showProgressBar, boolean modal, String title, @Nullable EdtHolder resultHandler, @NotNull DialogParent parent) {
		super(2084, parent);

		this.task = task;
		this.executor = executor;
		this.showProgressBar = showProgressBar;
		this.modal = modal;
		this.resultHandler = resultHandler;

		setTitle(title);
		markAlwaysVisible();
		// The callback reads the panel only when called, so it can be created here before
		// populateShell builds the panel.
		progressCallback = new DialogCallback(this);
	}

	@Override
	protected void populateShell(@NotNull Shell shell) {
		// showProgressBar is passed as the widget's button flag and modal as its bar flag.
		panel = new ProgressWidget2(showProgressBar, modal);
		setDefaultButton(panel.getCancelButton());

		Composite dialog = WidgetFactory.createOutlinedComposite(shell);

		Control progress = panel.buildControl(true, dialog);

		Padding margins = Margins.getDefault().getDialogInsets(dialog);
		GridLayoutHelper grid = GridLayoutHelper.createGrid(dialog);
		grid.addColumnScaled(margins.left);
		grid.addColumnGrow(320 * DpiUtil.getDpiFactor(dialog));
		grid.addColumnScaled(margins.right);
		grid.addRowFixed(margins.top);
		grid.addRowFixed();
		grid.addRowFixed(margins.bottom);
		grid.place(progress, 1, 1);
	}

	/**
	 * Left empty, so the base class's onCancel behaviour is not used here.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	protected void onOpened() {
		// prepare needs the label and wait-cursor handle that buildControl created during
		// populateShell.
		panel.prepare();
		super.onOpened();
		executor.execute(
			() -> {
				EdtResult result = null;
				try {
					result = task.run(panel, progressCallback);
					// The return still runs the finally block, so taskResult is set before
					// onFinished closes the dialog and its close handler reads it.
					if (resultHandler == null) {
						synchronized (this) {
							this.taskResult = result;
						}
						return;
					}
				}
				catch (TaskCancelledException cancel) {
					// cancelled: there is no result to hand over
				}
				finally {
					progressCallback.onFinished();
				}

				// Reached only when a result handler exists, after the dialog has been closed. A
				// cancelled task leaves result null, so the handler is not called.
				if (result != null) {
					resultHandler.runOnShell(result);
				}
			});
	}
}
