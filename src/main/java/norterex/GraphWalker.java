/*
 * Pairs a CommitGraphCache with a ShallowCommitSet and hands all of its work to the cache. The
 * shallow set is used only by visitWithShallow, which passes it to the cache along with the
 * caller's collection and node processor. The other visits, runQuery and refresh go straight to
 * the cache with their arguments unchanged, and refresh lets the cache's NorteRexException escape.
 */
package norterex;

import java.io.File;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class GraphWalker {
    private final CommitGraphCache repository;
    private final ShallowCommitSet shallowCommits;

    public GraphWalker(@NotNull CommitGraphCache repository, @NotNull ShallowCommitSet shallowCommits) {
        this.repository = repository;
        this.shallowCommits = shallowCommits;
    }

    @NotNull
    public CommitGraphCache getRepository() {
        return repository;
    }

    /**
     * The git directory is whatever file the cache reports through getFile.
     */
    public File getGitDir() {
        return repository.getFile();
    }

    public void visitCollection(@NotNull Collection collection, @NotNull RepositoryProvider repositoryService, @NotNull ProgressListener5 progressListener) {
        repository.visitCollection(collection, repositoryService, progressListener);
    }

    public void visitCollectionWithRange(@NotNull Collection collection, @NotNull RepositoryProvider repositoryService, @NotNull CancelCallback cancelCallback, @NotNull ProgressListener5 progressListener) {
        repository.visitCollectionWithRange(collection, repositoryService, cancelCallback, progressListener);
    }

    public void runQuery(@NotNull QueryTask queryTask) {
        repository.runQuery(queryTask);
    }

    public void visitWithShallow(@NotNull Collection collection, @NotNull NodeProcessor nodeProcessor) {
        repository.visitWithShallow(collection, nodeProcessor, shallowCommits);
    }

    /**
     * Propagates NorteRexException unchanged from the repository.
     */
    public void refresh() throws NorteRexException {
        repository.refresh();
    }
}
