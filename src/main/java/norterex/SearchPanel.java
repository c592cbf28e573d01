package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The progress card of a wizard: while a task runs in the background, the wizard shows this card
 * under the task's title and message in place of its current page; afterwards it returns to the
 * page and runs the task's result on the UI thread.
 */
final class SearchPanel implements TaskRunner {

	private final WizardDialog wizard;
	private final ProgressWidget2 progress;
	private final TaskContext executor;

	/**
	 * Null until show has built the card.
	 */
	private Control control;

	/**
	 * @param showButton whether the card offers a button that stops the task
	 * @param showBar    whether the card shows a progress bar
	 */
	SearchPanel(@NotNull WizardDialog wizard, boolean showButton, boolean showBar, @NotNull TaskContext executor) {
		this.wizard = wizard;
		this.progress = new ProgressWidget2(showButton, showBar);
		this.executor = executor;
	}

	/**
	 * Builds the card among the wizard's pages; the wizard's contents must exist.
	 */
	public void show() {
		control = wizard.createComponent(parent -> progress.buildControl(true, (Composite) parent));
	}

	public void run(@NotNull String title, @NotNull String message, @NotNull Task3 task) {
		start(title, message);
		executor.execute(() -> {
			EdtResult result = null;
			try {
				result = task.run(progress, progress);
			}
			catch (CancelledException cancelled) {
				// cancelled: there is no result to hand over
			}
			finally {
				finished(result);
			}
		});
	}

	@Override
	public void runTask(String title, String message, UpdateRequest task) {
		start(title, message);
		executor.execute(() -> {
			EdtResult result = null;
			try {
				result = task.run(progress, progress);
			}
			catch (TaskCancelledException cancelled) {
				// cancelled: there is no result to hand over
			}
			finally {
				finished(result);
			}
		});
	}

	private void start(@NotNull String title, @NotNull String message) {
		UiThread.checkSwtThread();
		wizard.setHeader(control, title, message);
		progress.prepare();
	}

	private void finished(@Nullable EdtResult result) {
		UiThread.asyncExecUnless(() -> {
			progress.finish();
			wizard.refreshPage();
			if (result != null) {
				result.runInEdt(wizard.getOwner());
			}
		}, wizard);
	}
}
