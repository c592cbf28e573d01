/*
 * Holds the state of one graph build: the node set, pending entries, current snapshot, selection,
 * matcher, loading flag and history options. The GraphSource getters are synchronized on the
 * instance. GraphSubscription replaces the options while locking the same object, so getCount
 * reads the node count of whichever options were set most recently. getOptions and getMatcher are
 * not synchronized. getValue returns the matcher.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphBuildState implements GraphSource, IndexedValue2 {

    protected final FileSet nodes;
    protected final Set pending;
    final RefStateHolder buffer;
    final RefMapBuilder factory;

    protected final RepoState repo;
    protected TextSource2 handle;
    protected BranchList currentRef;

    int rowCount;
    StatusSnapshot current;
    RootAnchorPair selection;
    Set selected;
    RevisionMatcher matcher;
    boolean loading;

    HistoryModel options;
    long timestamp;
    int generation;

    /**
     * Starts with empty history options, an empty selection pair and an empty selected set, so
     * those getters never return null before a load.
     */
    private GraphBuildState(RepoState repo, RefMapBuilder factory) {
        this.nodes = FileSet.create();
        this.pending = new HashSet();
        this.options = HistoryModel.createEmpty();
        this.selection = RootAnchorPair.emptyPair();
        this.selected = Collections.emptySet();
        this.repo = repo;
        this.factory = factory;
        this.buffer = new RefStateHolder();
    }

    GraphBuildState(RepoState repo, RefMapBuilder factory, GraphSubscription subscription) {
        this(repo, factory);
    }

    @Nullable
    @Override
    public synchronized StatusSnapshot getCurrent() {
        return current;
    }

    @NotNull
    public HistoryModel getOptions() {
        return options;
    }

    @NotNull
    @Override
    public final RepoState getRepo() {
        return repo;
    }

    @Override
    public final synchronized FileSet getNodes() {
        return nodes;
    }

    @Override
    public final synchronized TextSource2 getHandle() {
        return handle;
    }

    @Nullable
    @Override
    public final synchronized BranchList getCurrentRef() {
        return currentRef;
    }

    @Override
    public final synchronized int getCount() {
        // Counts the nodes in the current options, so the result changes whenever a subscription
        // replaces them.
        return options.getNodeCount();
    }

    public RevisionMatcher getMatcher() {
        return matcher;
    }

    @Override
    public Object getValue() {
        return getMatcher();
    }
}
