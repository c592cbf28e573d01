/*
 * Status bar that acts as a ProgressMonitor: createControl builds the bar with a text label,
 * installs the notification factory's content and adds a progress overlay, and the monitor methods
 * then write to those parts. createControl must run before setText, setProgress or reset, since
 * they use the fields it assigns.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class ProgressPanel implements ProgressMonitor {

    private static final Comparable priority = new ValueKey(1);
    private final CaretTracker listeners;
    private ValueHandle progressBar;
    private ProgressOverlay progressTask;

    public ProgressPanel() {
        this.listeners = new CaretTracker();
    }

    @Override
    public void setText(String text) {
        // Unlike setProgress, this is not wrapped in a UI-thread call; the label handle stores the
        // text under the fixed priority key.
        this.progressBar.put(priority, text);
    }

    @Override
    public void setProgress(final long current, final long total) {
        // Progress updates run on the UI thread and are skipped once the overlay's control is
        // disposed.
        UiThread.syncExecUnlessDisposed(() -> {
            progressTask.setProgress(current, total);
        }, progressTask.getControl());
    }

    public Control createControl(NotificationPanelFactory factory, Composite parent) {
        StatusBarService panel = new StatusBarService(parent);

        // Progress Bar //

        this.progressBar = panel.addTextLabel(ReadyStatus.getText());
        this.listeners.attach(panel);

        factory.install(panel);

        // progress indicator
        this.progressTask = new ProgressOverlay(panel.getParent());
        panel.addProgress(this.progressTask);

        return panel.setBottomSpacing();
    }

    public void reset() {
        UiThread.syncExecUnlessDisposed(() -> {
            progressTask.reset();
        }, progressTask.getControl());
    }

    public CaretTracker getListeners() {
        return listeners;
    }
}
