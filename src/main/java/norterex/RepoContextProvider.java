/*
 * Supplies the owner's change table branch selection as an object. Both getters throw
 * IllegalStateException when the selection is null, and getObject simply delegates to
 * getSelection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepoContextProvider implements ObjectSupplier {
    final RepositoryView owner;

    RepoContextProvider(RepositoryView owner) {
        this.owner = owner;
    }

    @NotNull
    public BranchSelectionState getSelection() {
        BranchSelectionState selection = this.owner.changeTableView.getBranchSelection();
        if (selection == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return selection;
        }
    }

    @Override
    @NotNull
    public Object getObject() {
        BranchSelectionState selection = this.getSelection();
        if (selection == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return selection;
        }
    }
}
