package norterex;

class ActionRunner2 extends UiAction {
    final RevertConflictAction action;
    final RepositoryView owner;

    ActionRunner2(RepositoryView owner, RevertConflictAction action) {
        this.owner = owner;
        this.action = action;
        super();
    }

    /**
     * Delegates directly to the wrapped action's execute.
     */
    @Override
    protected void getIndex() {
        this.action.execute();
    }
}
