/*
 * Callback returned after a search that added no new results: it refreshes the dialog's OK and
 * start-button enablement, then sets the dialog's detail text to a message naming the searched
 * directory through PathPrefixMap.toDisplayPath.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NotFoundCallback implements EdtResult {
    @NotNull
    final RepositorySearchTask owner;

    NotFoundCallback(@NotNull RepositorySearchTask owner) {
        this.owner = owner;
    }

    @Override
    public void runInEdt(@NotNull DialogParent shell) {
        owner.owner.owner.openShell();

        StringBuilder message = new StringBuilder();
        message.append("No ");
        if (!owner.owner.owner.foundAny) {
            message.append("new ");
        }
        message.append("repositories have been found below '");
        message.append(PathPrefixMap.toDisplayPath(owner.directory));
        message.append("'.");
        owner.owner.owner.setDetail(message.toString());
    }
}
