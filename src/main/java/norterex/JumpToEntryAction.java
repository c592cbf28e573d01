/*
 * Menu item action that jumps to a chosen back-stack index. It moves every entry above that index
 * to the front of the forward stack, keeping their order, then navigates to the stored entry.
 */
package norterex;

class JumpToEntryAction<P, V, C, VV extends C>
extends UiAction {
    final int index;
    final AnchoredValue entry;
    final HistoryBackAction parentAction;

    JumpToEntryAction(HistoryBackAction backAction2, String name, int index, AnchoredValue entry) {
        super(name);
        this.parentAction = backAction2;
        this.index = index;
        this.entry = entry;
    }

    @Override
    protected void executeAction() {
        // With back [A,B,C,D] and index 1, D and then C are moved, leaving back [A,B] and forward
        // [C,D,…], then it navigates to the entry.
        for (int i = this.parentAction.navigator.backStack.size() - 1; i > this.index; --i) {
            this.parentAction.navigator.forwardStack.add(0, this.parentAction.navigator.backStack.removeLast());
        }
        this.parentAction.navigator.navigateTo(this.entry);
    }
}
