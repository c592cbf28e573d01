package norterex;

/**
 * Toggles the incoming commits of the journal; the rewritten behind commits can be shown only
 * together with them.
 */
class ShowIncomingCommitsAction extends UiAction {
    final JournalPanel journal;
    final UiAction showBehindCommitsAction;

    ShowIncomingCommitsAction(JournalPanel journalPanel, String s, UiAction showBehindCommitsAction) {
        super(s);
        this.journal = journalPanel;
        this.showBehindCommitsAction = showBehindCommitsAction;
    }

    @Override
    protected void executeAction() {
        boolean newValue = !this.journal.isShowIncomingCommits();
        this.journal.preferences.setBoolean("journal.graph.showIncomingCommits", newValue);
        this.showBehindCommitsAction.setEnabledByUser(newValue);
        this.journal.refresh(null, true);
    }
}
