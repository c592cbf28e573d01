/*
 * Walks the history of a sourced path with CommitHistoryWalker and returns the commit the walker
 * flags as the last one. A root path returns its source directly, without walking. Cancellation is
 * checked at every visited commit.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
* Walks the history of a source and returns the commit reported as the last one.
*/
public class PullRequestLookup {
    private final GitRepository repository;

    public PullRequestLookup(@NotNull GitRepository repository) {
        this.repository = repository;
    }

    @Nullable
    public TextSource2 findPullRequest(@NotNull SourcedPath source, @NotNull ParentMode2 parentMode,
                @NotNull CancelToken cancelToken) throws NorteRexException {
        if (source.getPath().isRoot()) {
            return source.getSource();
        }
        // A single-element array lets the lambda store its result, since a captured local cannot
        // be reassigned.
        final TextSource2[] pullRequest = new TextSource2[] {null};
        try {
            if (false) throw (TaskCancelledException) null;
            if (false) throw (IOException) null;
            new CommitHistoryWalker(parentMode, ExtendedRevCommit::new, false, false)
                .walkHistory(
                    getRepository(),
                    Collections.singleton(source),
                    (commit, paths, parents, last) -> {
                        if (cancelToken.isCancelled()) {
                            throw new OperationCancelledException();
                        }
                        if (last) {
                            // If no commit is ever flagged last, the result stays null.
                            pullRequest[0] = ObjectIds.wrapId((ExtendedRevCommit) commit);
                            return false;
                        }
                        return true;
                    },
                    cancelToken
                );
        } catch (TaskCancelledException e) {
            // Cancellation from the walker and from the callback both surface as
            // OperationCancelledException.
            throw new OperationCancelledException();
        } catch (IOException e) {
            throw new NorteRexException(e);
        }
        return pullRequest[0];
    }

    protected final GitRepository getRepository(){
    	// The repository is checked for validity each time it is fetched, not once at
    	// construction.
    	repository.requireValid();
        return this.repository;
    }
}
