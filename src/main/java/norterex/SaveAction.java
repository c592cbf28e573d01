package norterex;

class SaveAction extends OptionAction {
    final SaveDialog owner;

    SaveAction(SaveDialog owner, String contextId, int id) {
        super(owner, contextId, id);
        this.owner = owner;
    }

    @Override
    protected void executeAction() {
        // The owner's onSave runs before the regular option action.
        this.owner.onSave();
        super.executeAction();
    }
}
