/*
 * Asks the panel's log tree model to update on each content change, and does nothing while that
 * model is still null.
 */
package norterex;

class LogContentListener
    implements ContentListener {

    final LogPanel panel;

    LogContentListener(LogPanel logPanel) {
        panel = logPanel;
    }

    @Override
    public void contentChanged() {
        if (panel.logTreeModel != null) {
            panel.logTreeModel.update();
        }
    }
}
