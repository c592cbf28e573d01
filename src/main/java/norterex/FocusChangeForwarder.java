/*
 * Forwards focus changes to the stash view model, which recomputes its whole state.
 */
package norterex;

class FocusChangeForwarder implements FocusedComponentListener {
    final StashViewModel owner;

    FocusChangeForwarder(StashViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void focusedComponentChanged() {
        this.owner.refresh();
    }
}
