/*
 * A UI action that, when executed, only runs the RevertConflictAction it was given.
 */
package norterex;

class RevertConflictRunner extends UiAction {
    final RevertConflictAction action;
    final RepositoryView owner;

    RevertConflictRunner(RepositoryView owner, RevertConflictAction action) {
        super();
        this.owner = owner;
        this.action = action;
    }

    @Override
    protected void executeAction() {
        this.action.execute();
    }
}
