/*
 * Refreshes the owner's changes panel, keeping its scroll position, whenever a log change is
 * reported.
 */
package norterex;

class LogChangeListener implements DateChangeListener {
    final LogView4 owner;

    LogChangeListener(LogView4 logView4) {
        this.owner = logView4;
    }

    public void onLogChanged(CommentController controller) {
        UiThread.syncExecUnless(() -> {
            this.owner.changesPanel.refreshView(ScrollMode.PRESERVE);
        }, this.owner.changesPanel);
    }

    @Override
    public void notifyChanged(Object o) {
        // The notification is cast to a controller, but the controller itself is never used.
        onLogChanged((CommentController) o);
    }
}
