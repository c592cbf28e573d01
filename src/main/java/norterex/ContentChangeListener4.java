package norterex;

/**
 * When content changes, it clears the commit selection before refreshing the dependent views.
 */
class ContentChangeListener4 implements ContentListener {
    final LogView4 owner;

    ContentChangeListener4(LogView4 logView4) {
        this.owner = logView4;
    }

    @Override
    public void contentChanged() {
        this.owner.commitSelection.clear();
        this.owner.changesPanel.refreshView(ScrollMode.PRESERVE);
        this.owner.nodeSelector.select();
        this.owner.refreshToolbar();
    }
}
