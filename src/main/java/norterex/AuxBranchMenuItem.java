/*
 * Offers an "Other Branch…" menu entry that lets the user pick any auxiliary branch of the journal
 * from a list dialog. Confirming the choice hands it to AuxBranchSelectionAction, which passes it
 * on to JournalPanel.setAuxiliaryBranch. The entry relies on the shared ActionContext, which
 * JournalPanel fires each time itemsFor rebuilds its auxiliaryBranches list.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AuxBranchMenuItem extends ContextAction<ActionContext> {
    final JournalPanel journal;

    AuxBranchMenuItem(JournalPanel journalPanel, ActionContext actionContext) {
        super(actionContext);
        this.journal = journalPanel;
        this.setName(DialogStrings.appendEllipsis("Other Branch"));
        this.register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull ActionContext context) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The entry applies only when the last rebuild of the list found at least one branch.
        return this.journal.auxiliaryBranches.size() > 0;
    }

    @Override
    protected void performOn(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        ListSelectionDialog dialog = new ListSelectionDialog((String)null, this.journal.auxiliaryBranches, "Select Auxiliary Branch", "Select auxiliary branch to show", "Select which auxiliary branch should be shown in addition to the current branch.", "Auxiliary Branch", this.journal.window);
        dialog.setOptionHandler(new AuxBranchSelectionAction(this, dialog));
    }
}
