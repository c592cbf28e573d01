/*
 * Handles a double-click by running a looked-up action and reporting whether it ran. A multiple
 * selection runs nothing. Otherwise a single commit picks the primary action, and a sole branch or
 * single remote picks the secondary one.
 */
package norterex;

class DoubleClickAction implements DoubleClickHandler {
    final ObjectSupplier dataSource;
    final ActionLookup actions;
    final ActionId primaryTarget;
    final ActionId secondaryTarget;
    final RefTree owner;

    DoubleClickAction(RefTree owner, ObjectSupplier dataSource, ActionLookup actions, ActionId primaryTarget, ActionId secondaryTarget) {
        this.owner = owner;
        this.dataSource = dataSource;
        this.actions = actions;
        this.primaryTarget = primaryTarget;
        this.secondaryTarget = secondaryTarget;
    }

    @Override
    public boolean doubleClick() {
        BranchSelectionState summary = (BranchSelectionState)dataSource.getObject();
        if (summary.isMultiSelection()) {
            return false;
        } else {
            // Stays null when no case matches, so the method returns false.
            UiAction action = null;
            if (summary.hasSingleCommit()) {
                action = this.actions.get(this.primaryTarget);
            } else if (summary.soleBranch() != null || summary.hasSingleRemote()) {
                action = this.actions.get(this.secondaryTarget);
            }

            // A disabled action also yields false.
            if (action != null && action.isEnabled()) {
                action.performWithoutWidget();
                return true;
            } else {
                return false;
            }
        }
    }
}
