/*
 * Runs one of two looked-up actions when its Enter keystroke fires. It chooses by the selection
 * state the supplier returns: the primary action when hasSingleCommit is true, the secondary one
 * otherwise.
 */
package norterex;

class ClickAction extends UiAction {
    final ObjectSupplier dataSource;
    final ActionLookup actions;
    final ActionId primaryTarget;
    final ActionId secondaryTarget;
    final RefTree owner;

    ClickAction(RefTree owner, ObjectSupplier dataSource, ActionLookup actions, ActionId primaryTarget, ActionId secondaryTarget) {
        this.owner = owner;
        this.dataSource = dataSource;
        this.actions = actions;
        this.primaryTarget = primaryTarget;
        this.secondaryTarget = secondaryTarget;
        // Binds this action to the Enter keystroke.
        this.setKeystroke(Accelerator.of(0, KeyModifiers.ENTER));
    }

    @Override
    protected void executeAction() {
        // The supplier must return a BranchSelectionState, or this cast fails.
        BranchSelectionState summary = (BranchSelectionState)this.dataSource.getObject();
        UiAction action;
        if (summary.hasSingleCommit()) {
            action = this.actions.get(this.primaryTarget);
            action.performWithoutWidget();
        } else {
            action = this.actions.get(this.secondaryTarget);
            action.performWithoutWidget();
        }

    }
}
