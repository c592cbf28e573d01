package norterex;

/**
 * Toggles the branch labels beside the commits of the journal.
 */
class ShowRefsAction extends UiAction {
    final JournalPanel journal;

    ShowRefsAction(JournalPanel journalPanel, String s) {
        super(s);
        this.journal = journalPanel;
    }

    @Override
    protected void executeAction() {
        this.journal.preferences.setBoolean("journal.graph.showRefs", !this.journal.isShowRefs());
        this.journal.clearAll();
    }
}
