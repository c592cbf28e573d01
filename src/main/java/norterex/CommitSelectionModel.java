/*
 * Caches what the log view currently has selected so that actions can query it. The constructor
 * registers four refreshers: focus, graph rows, file rows and branch changes. Each of them calls
 * reload and then fireContextChanged, so the lists and mode are rebuilt before listeners look at
 * them. Actions read the cache through getSingleEntry and getSingleCommit. getCurrentFile reads
 * the file table directly.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitSelectionModel extends ActionContext {

    /**
     * The field is static, so every model instance returns the same property object from
     * getConfig.
     */
    private static final UpdateAdvancedModeProp advancedModeProp = new UpdateAdvancedModeProp();

    /**
     * Holds GraphRevision values, filled only while the graph has focus; it may contain null
     * entries.
     */
    private final List logEntries = new ArrayList();
    /**
     * Holds CommitRange values, built from graph entries or from file rows, depending on which
     * component has focus.
     */
    private final List graphRows = new ArrayList();
    private final UnixPath repository;
    private final HandleProvider tree;
    private final LogPanel settings;
    private final FocusTracker viewSource;
    private final RefTreePanel rowSource;
    private final GraphTree context;
    private final RefTreeModel branchesSource;
    private final AcceleratorTable fileSource;
    /**
     * Holds the branch panel summary only when "branches" had focus at the last reload; otherwise
     * it is EMPTY.
     */
    private RepoSnapshot mode = RepoSnapshot.EMPTY;
    /**
     * Whether the panel is loading; set while its busy indicator runs.
     */
    private boolean busy;

    public CommitSelectionModel(@NotNull UnixPath repository, @NotNull HandleProvider tree, LogPanel settings, FocusTracker viewSource, RefTreePanel rowSource, AcceleratorTable fileSource, GraphTree context, RefTreeModel branchesSource) {
        assert repository != null;
        assert tree != null;

        this.repository = repository;
        this.tree = tree;
        this.settings = settings;
        this.viewSource = viewSource;
        this.rowSource = rowSource;
        this.fileSource = fileSource;
        this.context = context;
        this.branchesSource = branchesSource;

        // Until one of these refreshers fires, both lists stay empty and mode stays EMPTY, so the
        // single-item getters return null.
        viewSource.addFocusListener(new FocusRefresher(this));
        rowSource.addSelectionListener(new RowSelectionRefresher(this));
        fileSource.addSelectionListener(new FileSelectionRefresher(this));
        branchesSource.addListener(new CommitChangeRefresher(this));
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Tells the context listeners, as the git log's RepositoryNode does, so that the actions and
     * the compare view follow the busy state.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
        fireContextChanged();
    }

    @NotNull
    public RepoState getRoot() {
        // The tree root is cast to RepoState, and checkNotNull fails when the tree has no root.
        final RepoState root = (RepoState) Assertions.checkNotNull(this.tree.getRoot());
        return root;
    }

    @NotNull
    public UnixPath getRepo() {
        final UnixPath repo = this.repository;
        return repo;
    }

    @Nullable
    public CommitRange getCurrentFile() {
        // Reads the file table's selected row live, not the cached lists, so the result does not
        // depend on which component has focus.
        final SelectionContext item = (SelectionContext) this.fileSource.getSelectedRow();
        if (item == null)
            return null;
        return new CommitRange(item.getRevision(), item.getSelectedRevision(), item.getTargetRevision(), item.getOldRef(), item.getNewRef(), item.getEffectiveRevision(), item.getKind());
    }

    @Nullable
    public GraphRevision getSingleEntry(boolean requireRemote) {
        // Exactly one entry is required; an empty or multiple selection returns null.
        if (this.logEntries.size() != 1)
            return null;
        final GraphRevision entry = (GraphRevision) this.logEntries.get(0);
        // && binds tighter than ||, so null comes back for a null entry, or for a null comparator
        // when requireRemote is false. With requireRemote true, an entry with a null comparator is
        // still returned.
        return entry == null || entry.getComparator() == null && !requireRemote ? null : entry;
    }

    @Nullable
    public LogEntry getSingleCommit() {
        // Unlike getSingleEntry, this ignores the comparator and only needs exactly one non-null
        // entry that has a log entry.
        final GraphRevision entry = this.logEntries.size() == 1 ? (GraphRevision) this.logEntries.get(0) : null;
        return entry != null ? entry.getLogEntry() : null;
    }

    public RepoSnapshot getMode() {
        return this.mode;
    }

    /**
     * The setting that decides whether Update offers the bookmark dialog.
     */
    @NotNull
    public UpdateAdvancedModeProp getConfig() {
        return advancedModeProp;
    }

    @Nullable
    public RefName getBranch() {
        return BranchList.getLiveBookmark(this.context.getGraphSource().getCurrentRef());
    }

    final void reload() {
        // Both lists are cleared first, so focus on any other component leaves them empty.
        this.logEntries.clear();
        this.graphRows.clear();
        final String focusedId = this.viewSource.getFocusedId();
        if ("graph".equals(focusedId)) {
            for (Iterator iterator = this.rowSource.getSelection().iterator(); iterator.hasNext();) {
                final GraphRevision entry = (GraphRevision) iterator.next();
                this.logEntries.add(entry);
                // Null entries are still counted, so a single null selection gives size 1 while
                // both single getters return null.
                if (entry == null)
                    continue;
                final LogEntry commit = entry.getLogEntry();
                if (commit == null)
                    continue;
                final UnixPath file = commit.getFile();
                // Each parent is wrapped with a null second argument, and a missing parent stays
                // null.
                final RevisionRef parent1 = commit.getParent1() != null ? new RevisionRef(commit.getParent1(), null) : null;
                final RevisionRef parent2 = commit.getParent2() != null ? new RevisionRef(commit.getParent2(), null) : null;
                // The commit's file is passed as both the first and sixth argument, and its
                // revision as both the second and third.
                this.graphRows.add(new CommitRange(file, commit.getRevision(), commit.getRevision(), parent1, parent2, file, this.settings.getIdentity()));
            }
        }
        else if ("files".equals(focusedId)) {
            for (Iterator iterator1 = this.fileSource.getSelectedRows().iterator(); iterator1.hasNext();) {
                final SelectionContext item = (SelectionContext) iterator1.next();
                this.graphRows.add(new CommitRange(item.getRevision(), item.getSelectedRevision(), item.getTargetRevision(), item.getOldRef(), item.getNewRef(), item.getEffectiveRevision(), item.getKind()));
            }
        }
        // This runs for every focus value, so, for example, focusing "graph" resets mode to EMPTY.
        this.mode = "branches".equals(focusedId) ? this.branchesSource.getSummary() : RepoSnapshot.EMPTY;
    }

}
