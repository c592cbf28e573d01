/*
 * Drives the status bar under the project panel. createSummaryBar builds the title, count and
 * cloning labels and the progress bar, and the other methods then write to those widgets. Busy
 * state, message and tooltip are changed under the object's lock and then pushed to the UI thread
 * asynchronously. Two helper tasks share the cloningLabel and tooltip fields: SelectionTooltip
 * applies the stored tooltip, and SelectionRefresher swaps in the refreshing icon.
 */
package norterex;

import java.text.DateFormat;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectionStatus implements Disposable, ProgressMonitor {
    /**
     * Key under which setText and clear store the title label's text.
     */
    private static final Comparable firstKey = new ValueKey(1);
    private static final Comparable secondKey = new ValueKey(2);
    private final CaretTracker listenerList;
    private final CoalescingTask tooltipUpdater;
    final DateFormat dateFormat;
    private ValueHandle titleLabel;
    private LabelHandle countLabel;
    LabelHandle cloningLabel;
    private ProgressOverlay progressBar;
    DelayedTask refresher;
    private StyledTextBuilder icon;
    private String message;
    private Image image;
    /**
     * Net count of setBusy(true) calls minus setBusy(false) calls, changed only under the lock.
     */
    private int busyCount;
    String selectionText;
    String tooltip;

    public SelectionStatus(@NotNull DateFormat dateFormat, Shell shell) {
        this.listenerList = new CaretTracker();
        this.dateFormat = dateFormat;
        // Runs after setTooltip requests it and copies the stored tooltip onto the cloning label.
        this.tooltipUpdater = new SelectionTooltip(this, 50, false, this);
        // Set to null by stopRefresher, and startRefresh does nothing once that has happened.
        this.refresher = new SelectionRefresher(this, 50, true, shell);
    }

    @Override
    public boolean isDisposed() {
        // Returns false until createSummaryBar has created the progress bar.
        return this.progressBar != null && this.progressBar.isDisposed();
    }

    @Override
    public void setText(String text) {
        // Requires createSummaryBar to have run first, since titleLabel is assigned only there.
        this.titleLabel.put(SelectionStatus.firstKey, text);
    }

    /**
     * Removes the text set by setText, so the label shows its default text again.
     */
    public void clear() {
        this.titleLabel.put(SelectionStatus.firstKey, null);
    }

    @Override
    public void setProgress(long current, long total) {
        this.progressBar.setProgress(current, total);
    }

    public void setBusy(boolean busy) {
        String message;
        Image icon;
        StyledTextBuilder imageSettings;
        synchronized (this) {
            // For example, a true call followed by a false call returns the counter to 0.
            this.busyCount += busy ? 1 : -1;
            // Clears the selection text only when the counter is positive after the increment;
            // starting from -1, setBusy(true) brings it to 0 and leaves the text alone.
            if (busy && this.busyCount > 0) {
                this.selectionText = null;
            }

            // The check allows -1, which is reached by one setBusy(false) with no matching
            // setBusy(true).
            Assertions.check(this.busyCount >= -1);
            message = this.message;
            icon = this.image;
            imageSettings = this.icon;
            if (!busy) {
                // Ending a busy phase drops the stored tooltip; the label's control keeps its
                // current tooltip until setTooltip runs again.
                this.tooltip = null;
            }
        }

        // The fields are copied under the lock, and the UI update is then queued outside it.
        this.updateDisplay(this.busyCount, message, icon, imageSettings);
    }

    public void setMessage(String text) {
        String message;
        Image icon;
        StyledTextBuilder imageSettings;
        synchronized (this) {
            this.selectionText = text;
            message = this.message;
            icon = this.image;
            imageSettings = this.icon;
        }

        this.updateDisplay(this.busyCount, message, icon, imageSettings);
    }

    public void setTooltip(String tooltipText) {
        synchronized (this) {
            this.tooltip = tooltipText;
            // Requests the update while still holding the lock, so the task reads the tooltip
            // stored by the latest call.
            this.tooltipUpdater.request();
        }
    }

    public void updateCounts(int directoriesTotal, int filesTotal) {
        // At most one of the two totals may be nonzero, since a selection is counted either as
        // files or as directories.
        Assertions.check(directoriesTotal == 0 || filesTotal == 0);
        if (!UiThread.isSwtThread()) {
            // Calls from other threads re-post themselves to the SWT thread with the same
            // arguments.
            UiThread.asyncExec(() -> this.updateCounts(directoriesTotal, filesTotal));
        } else {
            // Files take precedence: (0, 3) shows "3 Files", (1, 0) shows "1 Directory", and (0,
            // 0) clears the label.
            if (filesTotal > 0) {
                if (filesTotal == 1) {
                    this.countLabel.setText("1 File");
                } else {
                    this.countLabel.setText(filesTotal + " Files");
                }
            } else if (directoriesTotal > 0) {
                if (directoriesTotal == 1) {
                    this.countLabel.setText("1 Directory");
                } else {
                    this.countLabel.setText(directoriesTotal + " Directories");
                }
            } else {
                this.countLabel.setText("");
            }

        }
    }

    /**
     * Must run before setText, updateCounts, the progress methods or updateDisplay, because it
     * assigns the labels and the progress bar they use.
     */
    public Control createSummaryBar(NotificationPanelFactory factory, Composite composite) {
        StatusBarService statusBar = new StatusBarService(composite);
        this.titleLabel = statusBar.addTextLabel(ReadyStatus.getText());
        this.countLabel = statusBar.addLabelWithTooltip("888 Directories", "Indicates how many files or directories are selected.");
        this.listenerList.attach(statusBar);
        this.cloningLabel = statusBar.addLabelWithImage("Cloning (66%, 1234.00 MB)...", IconRegistry.getRefreshing13EmptyIcon());
        factory.install(statusBar);
        // The progress bar is created on the status bar's parent after the notification factory is
        // installed, and is then added to the bar.
        this.progressBar = new ProgressOverlay(statusBar.getParent());
        statusBar.addProgress(this.progressBar);
        return statusBar.setBottomSpacing();
    }

    public void stopRefresher() {
        // Must be called on the SWT thread; after it runs, startRefresh no longer resets the
        // progress bar.
        UiThread.checkSwtThread();
        synchronized (this) {
            if (this.refresher != null) {
                this.refresher.stop();
                this.refresher = null;
            }
        }
    }

    public void startRefresh() {
        // Runs synchronously on the UI thread unless the progress bar control is disposed, and
        // resets the bar only while the refresher still exists.
        UiThread.syncExecUnlessDisposed(() -> {
            if (this.refresher != null) {
                this.progressBar.reset();
            }
        }, this.progressBar.getControl());
    }

    public CaretTracker getListenerList() {
        return this.listenerList;
    }

    private void updateDisplay(int busyCount, String message, Image icon, @Nullable StyledTextBuilder imageSettings) {
        // Queued asynchronously and skipped once the cloning label's control is disposed;
        // UpdateRunnable receives the values copied by the caller.
        UiThread.asyncExecUnlessDisposed(new UpdateRunnable(this, busyCount, message, icon, imageSettings), this.cloningLabel.getControl());
    }
}
