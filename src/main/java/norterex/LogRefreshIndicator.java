/*
 * Ties a progress indicator to the log panel: it reports disposed when the panel is, and resets
 * the panel's progress panel after finishing.
 */
package norterex;

class LogRefreshIndicator
    extends BusyProgress {

    final LogPanel panel;

    LogRefreshIndicator(LogPanel logPanel, ProgressMonitor monitor) {
        super(monitor);
        panel = logPanel;
    }

    @Override
    public boolean isDisposed() {
        return panel.isDisposed();
    }

    @Override
    public void onFinished() {
        super.onFinished();
        panel.progressPanel.reset();
    }
}
