/*
 * Bundles a ref source, the commit its head name resolves to, and a graph walker already loaded
 * with the ref source's commits. Tracking code reads refs and walks history through this one
 * object. Instances come only from create.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrackingContext {

    private final TextSource2 head;
    private final RefSource refs;
    private final GraphWalker graph;

    /**
     * The walker visits refs.commits() here, once, before the context exists. This way later
     * queries need no loading step. Head is stored even when it resolves to null.
     */
    public static TrackingContext create(RefSource refs, GitRepositoryHandle repository) {
        final TextSource2 head = refs.getCommit(BranchName.head);
        final GraphWalker graph = GitRepositoryHandle.createContext(repository);
        final GitRepository2 gitRepository = new GitRepository2(repository.getRepository());
        graph.visitCollection(refs.commits(), new RepositoryProvider() {
            public GitRepository2 getRepository() {
                return gitRepository;
            }
        }, ProgressListener5.DUMMY);
        return new TrackingContext(head, refs, graph);
    }

    private TrackingContext(@Nullable TextSource2 head, @NotNull RefSource refs, @NotNull GraphWalker graph) {
        this.head = head;
        this.refs = refs;
        this.graph = graph;
    }

    @Nullable
    public TextSource2 getHead() {
        return head;
    }

    @NotNull
    public RefSource getRefs() {
        return refs;
    }

    @Nullable
    public TextSource2 resolveCommit(BranchName branch) {
        return refs.getCommit(branch);
    }

    @NotNull
    public GraphWalker getGraph() {
        return graph;
    }
}
