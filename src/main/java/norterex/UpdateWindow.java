/*
 * Builds and drives the SWT shell shown during an update: five step rows (icon, title, animated
 * indicator) above a progress widget. The shared progressState is both the on-screen progress bar,
 * mirrored to the task bar, and the cancel and finish state that UpdateWindowControls exposes to
 * running tasks. runTask hands work to the task context from the UI thread, and step callbacks
 * reach the rows through setActiveStep, which swaps fonts and indicator states. Fatal and install
 * errors end the process with distinct exit codes unless the user picks retry.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Main dialog during update.
 */
final class UpdateWindow {

    private static final Logger2 log = LoggerFactory.getLogger("norterex.update");

    private final TaskContext taskRunner;
    final DialogParent dialogParent;
    private final Shell shell;
    final String title;
    /**
     * Shared with UpdateWindowControls and with every TaskRunnable started by runTask.
     */
    final ProgressWidget2 progressState = new ProgressWidget2(false, true);
    private final ProgressListener controls;
    private final Updater updater;

    final AttributeResult checkStep;
    final AttributeResult buildStep;
    final AttributeResult verifyStep;
    final AttributeResult activateStep;
    final AttributeResult cleanupStep;

    public UpdateWindow(@NotNull TaskContext runner, @NotNull Display display, @NotNull Updater owner) {
        this.updater = owner;
        this.taskRunner = runner;
        // Only SWT.TITLE and SWT.BORDER are set, without SWT.CLOSE, so the shell has no close
        // button.
        this.shell = new Shell(display, SWT.TITLE | SWT.BORDER);
        this.title = AppLocations.getPrimaryPath() + " Updater";
        shell.setText(title);
        if (!Platform2.isMac()) {
            shell.setImages(Dialogs.getIcons());
        }

        progressState.setProgressListener(TaskBarProgress.forShell(shell));

        this.dialogParent = UiThread.getDisplay().forShell(shell);
        this.controls = new UpdateWindowControls(this);

        Control progressWidget = progressState.buildControl(true, shell);

        Padding metrics = Margins.getDefault().getDialogInsets(shell);
        // scaling is an integer factor, so with factor 2 the icon column is 32 and the title
        // column grows from 700.
        int scaling = DpiUtil.getDpiFactor(shell);
        GridLayoutHelper layout = GridLayoutHelper.createGrid(shell);
        // Columns in order are left inset, icon, padding, growing title and right inset;
        // createStepRow puts icons in column 1 and titles in column 3.
        layout.addColumnScaled(metrics.left);
        layout.addColumnScaled(16 * scaling);
        layout.addColumnPadding();
        layout.addColumnGrow(350 * scaling);
        layout.addColumnScaled(metrics.right);
        layout.addSectionGapRow();

        // Rows are built top to bottom with a gap row after each one, and two gaps come before the
        // progress row.
        checkStep = createStepRow("Checking existing installation", layout, shell);
        layout.addSectionGapRow();
        buildStep = createStepRow("Building new installation", layout, shell);
        layout.addSectionGapRow();
        verifyStep = createStepRow("Verifying new installation", layout, shell);
        layout.addSectionGapRow();
        activateStep = createStepRow("Activating new installation", layout, shell);
        layout.addSectionGapRow();
        cleanupStep = createStepRow("Cleaning up old installation", layout, shell);
        layout.addSectionGapRow();
        layout.addSectionGapRow();

        layout.placeSpan(progressWidget, layout.addRowFixed(), 1, 1, 3);
        layout.addSectionGapRow();

        // Packing first gives the shell its final size, so centering uses the real dimensions
        // before it opens.
        shell.pack();

        DpiUtil.centerShell(shell);
        shell.open();
    }

    /**
     * progressState.prepare runs inside syncExec on the UI thread before the task is queued on the
     * task context.
     */
    public void runTask(UpdateRequest task) {
        UiThread.syncExec(() -> {
            progressState.prepare();
            taskRunner.execute(new TaskRunnable(task, progressState, controls, new NeverDisposedShellTask(dialogParent)));
        });
    }

    /**
     * Must not run on the SWT thread, because it blocks: the dialog is shown asynchronously, then
     * this thread sleeps 10 seconds and exits with 22, unless confirming the dialog first exits
     * with 21 through ExitOnCancel.
     */
    public void showFatalError(String title, String message, String details) {
        UiThread.checkNoSwtThread();

        UiThread.asyncExec(() -> {
            MessageDialog.showError(title, message, details, true, dialogParent).show(new ExitOnCancel(UpdateWindow.this));
        });
        ThreadUtils.sleepSeconds(10.0d);
        System.exit(22);
    }

    /**
     * Any dialog option other than retry exits with 23; on retry the method returns, so callers
     * such as the lock loop in Updater carry on.
     */
    public void logAndExit(String title, String message) {
        log.error(title + ": " + message);
        // 2 means the user chose to retry
        if (new InstallErrorTask(UpdateWindow.this, title, message).getOption() != 2) {
            System.exit(23);
        }
    }

    public StepCallbacks createStepCallbacks() {
        return new StepProgress(this);
    }

    /**
     * Runs on the UI thread and is skipped once the shell is disposed. The active step gets the
     * default font and a running indicator; each inactive step stops its indicator and gets the
     * updater icon and the system font. A null active step only changes the inactive ones.
     */
    @SafeVarargs
    final void setActiveStep(@Nullable AttributeResult activeStep, AttributeResult... inactiveSteps) {
        UiThread.syncExecUnlessDisposed(() -> {
            if (activeStep != null) {
                Label titleLabel = (Label) activeStep.getSecond();
                titleLabel.setFont(UiThread.getEventQueue().getDefaultFont());
                ((DeferredImageControl) activeStep.getThird()).setRefreshing(true);
            }

            for (AttributeResult inactiveStep : inactiveSteps) {
                ((DeferredImageControl) inactiveStep.getThird()).setRefreshing(false);
                ((Label) inactiveStep.getFirst()).setImage(updater.getIcon());
                ((Label) inactiveStep.getSecond()).setFont(UiThread.getEventQueue().getSystemFont());
            }

            // Lays the shell out again because the font swaps change label sizes.
            shell.layout(true, true);
        }, shell);
    }

    /**
     * The title is measured in both fonts and the row height is fixed at the largest of those and
     * the icon height, e.g. icon 16 and fonts 15 and 17 give 17, so the row keeps its height when
     * setActiveStep switches fonts; the label ends in the system font.
     */
    private static AttributeResult createStepRow(@NotNull String title, @NotNull GridLayoutHelper layout, @NotNull Composite parent) {
        Label iconLabel = new Label(parent, SWT.NONE);
        Point iconSize = Layouts.getSizeDefault(iconLabel);

        Label titleLabel = new Label(parent, SWT.NONE);
        titleLabel.setText(title);

        titleLabel.setFont(UiThread.getEventQueue().getDefaultFont());
        Point boldSize = Layouts.getSizeDefault(titleLabel);

        titleLabel.setFont(UiThread.getEventQueue().getSystemFont());
        Point normalSize = Layouts.getSizeDefault(titleLabel);

        int rowHeight = Math.max(iconSize.y, Math.max(boldSize.y, normalSize.y));

        int currentLabelRow = layout.addRowFixed(rowHeight);
        layout.placeFull(iconLabel, currentLabelRow, 1, 1, 1, false, true, false, true);
        layout.placeWithFlags(titleLabel, currentLabelRow, 3, false, true, false, true);

        ImageLabelAction indicator = new ImageLabelAction(parent, iconLabel);

        // setActiveStep reads this triple as getFirst for the icon label, getSecond for the title
        // and getThird for the indicator.
        return new AttributeResult(iconLabel, titleLabel, indicator);
    }
}
