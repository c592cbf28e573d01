/*
 * Registers the dialog's checked search results when the user confirms it: onConfirmed takes
 * getResults, the checked subset in table order, and passes that fresh list to
 * FoundRepo.registerAll, which sorts and trims it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class AddRepositoriesTask extends ConfirmOrDeclineAction {
    @NotNull
    final RepositorySearchOperation owner;

    @NotNull
    final RepositorySearchDialog dialog;

    @NotNull
    final ClientContext model;

    AddRepositoriesTask(@NotNull RepositorySearchOperation owner, @NotNull RepositorySearchDialog dialog, @NotNull ClientContext model) {
        this.owner = owner;
        this.dialog = dialog;
        this.model = model;
    }

    @Override
    protected void onConfirmed() {
        List<FoundRepo> results = dialog.getResults();
        FoundRepo.registerAll(model, results);
    }
}
