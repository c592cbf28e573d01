package norterex;

/**
 * When the graph content changes, it applies the ref filter's state to the new content again and
 * then refreshes the dependent views: the changes panel, the commit details and the toolbar.
 */
class LogContentRefresher implements ContentListener {
    final LogView4 owner;

    LogContentRefresher(LogView4 logView4) {
        this.owner = logView4;
    }

    @Override
    public void contentChanged() {
        this.owner.commitSelection.refreshDetails();
        this.owner.changesPanel.refreshView(ScrollMode.PRESERVE);
        this.owner.nodeSelector.refresh();
        this.owner.refreshToolbar();
    }
}
