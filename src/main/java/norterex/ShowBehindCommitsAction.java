package norterex;

/**
 * Toggles the behind commits of the journal that are not incoming, because the current branch
 * rewrote them.
 */
class ShowBehindCommitsAction extends UiAction {
    final JournalPanel journal;

    ShowBehindCommitsAction(JournalPanel journalPanel, String s) {
        super(s);
        this.journal = journalPanel;
    }

    @Override
    protected void executeAction() {
        this.journal.preferences.setBoolean("journal.graph.showBehindNotIncomingCommits", !this.journal.isShowBehindCommits());
        this.journal.refresh(null, true);
    }
}
