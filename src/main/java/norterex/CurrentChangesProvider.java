/*
 * Supplies the owner view's branch snapshot as a plain object: getObject delegates to getChanges,
 * which reads the change controller's branch model on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CurrentChangesProvider implements ObjectSupplier {
    final MercurialRepositoryView owner;

    CurrentChangesProvider(MercurialRepositoryView owner) {
        this.owner = owner;
    }

    @NotNull
    public RepoSnapshot getChanges() {
        return owner.changeController.getBranchModel();
    }

    @Override
    @NotNull
    public Object getObject() {
        return getChanges();
    }
}
