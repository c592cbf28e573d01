/*
 * Toggles the special colour for the auxiliary branch. It flips the current state, saves it under
 * the preference key that createControl reads, updates the shared state and then clears the
 * journal.
 */
package norterex;

class ShowAuxRefColorItem extends UiAction {
    final JournalPanel journal;

    ShowAuxRefColorItem(JournalPanel journalPanel, String s) {
        super(s);
        this.journal = journalPanel;
    }

    @Override
    protected void executeAction() {
        boolean newValue = !this.journal.auxColorState.isEnabled();
        this.journal.preferences.setBoolean("journal.graph.showAuxRefWithOwnColor", newValue);
        this.journal.auxColorState.setEnabled(newValue);
        this.journal.clearAll();
    }
}
