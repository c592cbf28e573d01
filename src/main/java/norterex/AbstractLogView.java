/*
 * Dialog base that hosts a log panel controller. The constructor builds the controller, and
 * openShell hands it to the subclass through initController. createControl builds the table and
 * re-runs validation on each row selection change. onOpened starts a refresh with the completion
 * task, and dispose closes the controller after the dialog's own disposal.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractLogView extends ValidatedDialog
{
	private final LogPanel2 logController;

	protected abstract void initController(LogPanel2 logController) throws ValidationException2;

	protected AbstractLogView(@NotNull LogSource source, @NotNull String title, @NotNull String msg, @Nullable Image icon, @NotNull LogContext ctx, @Nullable LogRootSettings selectorSettings, @NotNull DialogParent parent)
	{
		super(2160, title, msg, icon, parent);

		// The controller exists before openShell runs, so initController and getController always
		// see it.
		this.logController = new LogPanel2(source, ctx, selectorSettings, new ComponentShellTask(this), parent);
	}

	@Override
	protected final void openShell() throws ValidationException2
	{
		this.initController(this.logController);
	}

	@Override
	protected final void onOpened()
	{
		super.onOpened();
		// By default the refresh is given Runnables.EMPTY; subclasses override getCompletionTask
		// to pass another task.
		this.logController.refresh(this.getCompletionTask());
	}

	@Override
	protected final void dispose(int returnCode)
	{
		super.dispose(returnCode);
		// The controller is closed after the superclass disposal, whatever the return code.
		this.logController.close();
	}

	/**
	 * Whether the log table starts enabled when the control is created; a subclass whose table
	 * waits for another choice switches it afterwards through the controller.
	 */
	protected boolean isActive()
	{
		return true;
	}

	protected final LogPanel2 getController()
	{
		return this.logController;
	}

	protected final void attachModel(MnemonicAssigner assigner)
	{
		this.logController.configureButtons(assigner);
	}

	protected Composite createControl(Composite parent)
	{
		Composite composite = this.logController.createControl(parent);
		// The active state can only be applied once the table control exists, so it is set right
		// after creation.
		this.logController.setActive(this.isActive());
		this.logController.getTableModel().addSelectionListener(new RowSelectionListener3()
		{

			public void rowSelectionChanged()
			{
				AbstractLogView.this.onAction();
			}
		});
		return composite;
	}

	protected void onAction()
	{
		// The boolean result is discarded; the call is made so validation runs again after each
		// selection change.
		this.isValid();
	}

	@NotNull
	protected Runnable getCompletionTask()
	{
		return Runnables.EMPTY;
	}
}
