/*
 * Searcher bound to one dialog: each found repository goes to the dialog's addResult, on the
 * thread running the search.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SearchWorker extends RepositorySearcher {
    @NotNull
    final RepositorySearchDialog owner;

    SearchWorker(@NotNull RepositorySearchDialog owner, @NotNull RepositoryDetector2 detector) {
        super(detector);
        this.owner = owner;
    }

    @Override
    protected void onRepositoryFound(@NotNull FoundRepo repository) {
        owner.addResult(repository);
    }
}
