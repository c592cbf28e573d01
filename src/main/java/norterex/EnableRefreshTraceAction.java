/*
 * UI action that turns on verbose output in WorkingTreeScanner when run.
 */
package norterex;

public class EnableRefreshTraceAction extends UiAction {
    protected void executeAction() {
        WorkingTreeScanner.enableVerbose();
    }
}
