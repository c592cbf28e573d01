/*
 * Marks the log panel busy while a task runs, showing a wait text and a wait cursor, and clears
 * that state when the task stops. Both calls check that they run on the SWT thread.
 */
package norterex;

class LogBusyListener
    implements Startable {

    final BusyProgress progress;
    final WaitCursorHandle waitCursor;
    final LogPanel panel;

    LogBusyListener(LogPanel logPanel, BusyProgress busyProgress, WaitCursorHandle cursorHandle) {
        panel = logPanel;
        progress = busyProgress;
        waitCursor = cursorHandle;
    }

    @Override
    public void start() {
        UiThread.checkSwtThread();
        if (panel.isDisposed()) return;
        // A second start while already busy returns early, so the text and cursor are set only
        // once.
        if (panel.selectionModel.isBusy()) return;
        panel.selectionModel.setBusy(true);
        progress.setText("Please wait");
        waitCursor.setWaiting(true);
    }

    @Override
    public void stop() {
        UiThread.checkSwtThread();
        if (! panel.selectionModel.isBusy()) return;
        // The progress is finished before the disposed check, so it still ends when the panel
        // closed while busy.
        progress.onFinished();
        if (panel.isDisposed()) return;
        panel.selectionModel.setBusy(false);
        waitCursor.setWaiting(false);
    }
}
