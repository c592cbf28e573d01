/*
 * Shows and clears the busy state of the log view on the SWT thread. It toggles the content panel,
 * the scope text and the wait cursor together.
 */
package norterex;

class WaitIndicator implements Startable {
    final WaitCursorHandle callback;
    final LogView4 owner;

    WaitIndicator(LogView4 logView4, WaitCursorHandle callback) {
        this.owner = logView4;
        this.callback = callback;
    }

    @Override
    public void start() {
        UiThread.checkSwtThread();
        // Does nothing if the view is disposed or already busy, so repeated starts do not stack.
        if (!this.owner.isDisposed() && !this.owner.contentPanel.isBusy()) {
            this.owner.contentPanel.setBusy(true);
            this.owner.repositoryScope.setText("Please wait");
            this.callback.setWaiting(true);
        }
    }

    @Override
    public void stop() {
        UiThread.checkSwtThread();
        if (this.owner.contentPanel.isBusy()) {
            // Runs even when the view is disposed; only the panel and cursor updates are skipped
            // then.
            this.owner.repositoryScope.onFinished();
            if (!this.owner.isDisposed()) {
                this.owner.contentPanel.setBusy(false);
                this.callback.setWaiting(false);
            }
        }
    }
}
