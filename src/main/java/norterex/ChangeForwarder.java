/*
 * Forwards selection changes to the stash view model, which recomputes its whole state.
 */
package norterex;

class ChangeForwarder implements SelectionChangeListener2 {
    final StashViewModel owner;

    ChangeForwarder(StashViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void notifyChanged() {
        this.owner.refresh();
    }
}
