/*
 * Delete-key action that forwards to another action, run without a widget: stash drop when the
 * supplied snapshot has a single shelf, branch delete otherwise.
 */
package norterex;

class SendPromptAction extends UiAction {
    final MercurialRepositoryView owner;

    final ObjectSupplier changesProvider;
    final ActionLookup messenger;

    SendPromptAction(MercurialRepositoryView owner, ObjectSupplier changesProvider, ActionLookup messenger) {
        this.owner = owner;
        this.changesProvider = changesProvider;
        this.messenger = messenger;
        setKeystroke(Accelerator.of(0, KeyModifiers.DELETE_KEY));
    }

    @Override
    protected void executeAction() {
        // The supplier must return a RepoSnapshot, or this cast throws ClassCastException.
        boolean single = ((RepoSnapshot) changesProvider.getObject()).getSingleShelf() != null;

        messenger.get(single ? ActionIds.stashDrop : ActionIds.branchDelete).performWithoutWidget();
    }
}
