package norterex;

/**
 * Action whose getIndex turns on verbose assertion output.
 */
public class RefreshTask3 extends UiAction {
    protected void getIndex() {
        WorkingTreeScanner.enableVerbose();
    }
}
