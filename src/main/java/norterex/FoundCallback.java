/*
 * Callback returned after a search that added new results; runInEdt only refreshes the dialog's OK
 * and start-button enablement.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FoundCallback implements EdtResult {
    @NotNull
    final RepositorySearchTask owner;

    FoundCallback(@NotNull RepositorySearchTask owner) {
        this.owner = owner;
    }

    @Override
    public void runInEdt(@NotNull DialogParent shell) {
        owner.owner.owner.openShell();
    }
}
