/*
 * Background job for the dialog's automatic search; when it ends, it queues a refresh of the
 * dialog's button enablement.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SearchRunner implements Runnable {
    @NotNull
    final RepositorySearchDialog owner;

    SearchRunner(@NotNull RepositorySearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.searcher.search( TextSink.DUMMY );

        UiThread.asyncExecUnless(() -> owner.openShell(), owner);
    }
}
