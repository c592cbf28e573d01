/*
 * Wraps a forced reload of a GraphTreeView's commits as a command: execute calls mergeForced,
 * which reloads with RefreshMode.FORCE, no progress reporting and no cancellation, and returns no
 * EDT result.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ForceMergeTask extends AbstractCommand2 {

    private final GraphTreeView merger;

    public ForceMergeTask(@NotNull GraphTreeView merger) {
        this.merger = merger;
    }

    @Override
    @Nullable
    protected EdtResult execute(@NotNull ProgressMonitor monitor,
            @NotNull CancelToken token) throws NorteRexException {
        mergeForced();
        return null;
    }

    public void mergeForced() throws NorteRexException {
        merger.loadCommits(Collections.emptySet(), RefreshMode.FORCE, ProgressMonitor.NO_OP, CancelToken.NEVER);
    }
}
