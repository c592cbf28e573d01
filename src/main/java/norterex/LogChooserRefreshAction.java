/*
 * Refresh menu action: it starts a forced refresh, so loadCache picks RefreshMode.CLEAN, with
 * nothing to run afterwards.
 */
package norterex;

class LogChooserRefreshAction extends UiAction {
    final LogChooserSupport owner;

    LogChooserRefreshAction(LogChooserSupport logChooserSupport, String s) {
        super(s);
        owner = logChooserSupport;
    }

    @Override
    protected void executeAction() {
        owner.refreshInternal(true, Runnables.EMPTY);
    }
}
