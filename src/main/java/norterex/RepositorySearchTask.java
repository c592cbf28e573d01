/*
 * Progress-dialog job for a user-started search: it clears the dialog's found flags, runs
 * searchFrom on the chosen directory with the given monitor and cancel token, and returns
 * FoundCallback when hasNew was set, otherwise NotFoundCallback.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositorySearchTask implements UpdateRequest {
    @NotNull
    final File directory;

    @NotNull
    final StartSearchAction owner;

    RepositorySearchTask(@NotNull StartSearchAction owner, @NotNull File directory) {
        this.owner = owner;
        this.directory = directory;
    }

    @Override
    @Nullable
    public EdtResult run(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) {
        owner.owner.foundAny = false;
        owner.owner.hasNew = false;
        cancelToken.setCancellable( true );
        owner.owner.searcher.searchFrom( directory, monitor, cancelToken );

        if ( owner.owner.hasNew ) {
            return new FoundCallback( this );
        } else {
            return new NotFoundCallback( this );
        }
    }
}
