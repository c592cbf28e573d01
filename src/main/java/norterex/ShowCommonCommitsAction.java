package norterex;

/**
 * Toggles the commits of the journal that the compared branches have in common.
 */
class ShowCommonCommitsAction extends UiAction {
    final JournalPanel journal;

    ShowCommonCommitsAction(JournalPanel journalPanel, String s) {
        super(s);
        this.journal = journalPanel;
    }

    @Override
    protected void executeAction() {
        this.journal.preferences.setBoolean("journal.graph.showCommonCommits", !this.journal.isShowCommonCommits());
        this.journal.refresh(null, true);
    }
}
