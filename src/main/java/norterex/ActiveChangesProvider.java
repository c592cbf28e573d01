/*
 * Supplies the owner view's branch snapshot as a plain object: getObject delegates to getChanges,
 * which reads the change controller's branch model on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ActiveChangesProvider implements ObjectSupplier {
    final MercurialRepositoryView owner;

    ActiveChangesProvider(MercurialRepositoryView owner) {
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
