/*
 * On confirmation, closes the owner's window and passes along the flag it was created with.
 */
package norterex;

class SetFlagAction extends ConfirmOrDeclineAction {
    final boolean enabled;
    final RepositoryView owner;

    SetFlagAction(RepositoryView owner, boolean enabled) {
        super();
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    protected void onConfirmed() {
        this.owner.closeWindow(this.enabled);
    }
}
