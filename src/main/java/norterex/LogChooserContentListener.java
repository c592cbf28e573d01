/*
 * Keeps the commit graph view in step with the log list by refreshing the tree controller whenever
 * the list reports a content change.
 */
package norterex;

class LogChooserContentListener implements ContentListener {
    final LogChooserSupport owner;

    LogChooserContentListener(LogChooserSupport logChooserSupport) {
        owner = logChooserSupport;
    }

    @Override
    public void contentChanged() {
        owner.treeController.refresh();
    }
}
