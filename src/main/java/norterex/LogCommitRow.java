package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A graph row that is either a commit or a synthetic index/working-tree row with file-conflict
 * info, never both.
 */
public class LogCommitRow extends LogRow<LogCommitRow, BranchListItem> implements LabelledItem, ItemDetails {

    /**
     * Until init runs, sequence stays Long.MAX_VALUE and parents stays null, so getParents fails
     * on such a row.
     */
    public static LogCommitRow fromCommit(@NotNull TextSource2 commitId, boolean expanded, RowKind pushState, boolean hidden, boolean readOnly) {
        return new LogCommitRow(commitId, null, expanded, pushState, hidden, readOnly);
    }

    /**
     * Synthetic index row: no commit, hidden, and always pushable.
     */
    public static LogCommitRow forIndex(@NotNull String ref, @NotNull ConflictStatus status) {
        LogCommitRow node = new LogCommitRow(null, new FileConflictInfo(WtScope.index, ref, status), true, RowKind.pushable, false, false);
        // Empty rather than null, so getParents passes its not-null check.
        node.parents = new CommitRef2[0];
        node.hide();
        // one below the working-tree row
        node.sequence = Long.MAX_VALUE - 1;
        return node;
    }

    /**
     * Synthetic working-tree row; it takes the highest possible sequence, Long.MAX_VALUE.
     */
    public static LogCommitRow forWorkingTree(@NotNull String ref, @NotNull ConflictStatus status) {
        LogCommitRow node = new LogCommitRow(null, new FileConflictInfo(WtScope.workingTree, ref, status), true, RowKind.pushable, false, false);
        node.parents = new CommitRef2[0];
        node.hide();
        node.sequence = Long.MAX_VALUE;
        return node;
    }

    /**
     * Copies sequence, parents, info, upstream, commitId and details, but not note, children,
     * listing or dirty. The parents array is shared, not cloned.
     */
    public static LogCommitRow copyWithFlag(@NotNull LogCommitRow node, boolean flag) {
        LogCommitRow newNode = new LogCommitRow(node.getCommit(), node.ref, flag, node.pushState, node.hidden, node.readOnly);
        newNode.sequence = node.sequence;
        newNode.parents = node.parents;
        newNode.info = node.info;
        newNode.upstream = node.upstream;
        newNode.commitId = node.commitId;
        newNode.details = node.details;
        return newNode;
    }

    /**
     * Only constructor state is carried over, with isLeaf() passed as the expanded flag. Sequence
     * resets to Long.MAX_VALUE and parents stays null until init.
     */
    public static LogCommitRow copy(@NotNull LogCommitRow node) {
        return new LogCommitRow(node.getCommit(), node.ref, node.isLeaf(), node.pushState, node.hidden, node.readOnly);
    }

    /**
     * Tree links are copied through the shared map first, then commit state including note.
     * Children, listing and dirty are left as they were on the target.
     */
    public static void copyStateInto(LogCommitRow source, LogCommitRow target, Map<LogRow, LogRow> map) {
        LogRow.copyInto(source, target, map);
        target.sequence = source.sequence;
        target.parents = source.parents;
        target.info = source.info;
        target.upstream = source.upstream;
        target.commitId = source.commitId;
        target.note = source.note;
        target.details = source.details;
    }

    @NotNull
    public static Set collectCommitIds(@NotNull Collection<LogCommitRow> nodes) {
        Set<TextSource2> commitIds = new HashSet<>();
        for (LogCommitRow commit : nodes) {
            commitIds.add(commit.getCommit());
        }
        return commitIds;
    }

    @NotNull
    public static String getDisplayLabel(LogCommitRow commit) {
        List<BranchName> refs = new ArrayList<>();
        List<BranchName> local = new ArrayList<>();
        List<BranchName> remote = new ArrayList<>();
        for (BranchListItem ref : commit.getRefs()) {
            BranchName branch = ref.getBranch();
            refs.add(branch);
            if (branch.isBranch()) {
                local.add(branch);
            } else if (branch.isRemoteTracking(true)) {
                remote.add(branch);
            }
        }
        String name;
        if (refs.size() == 1) {
            name = refs.get(0).getTitle();
            return name;
        } else if (local.size() == 1 && remote.size() == 1) {
            BranchName localRef = local.get(0);
            BranchName remoteRef = remote.get(0);
            if (localRef.bareNameInRemote().equals(remoteRef.bareNameInRemote())) {
                name = localRef.getTitle();
                return name;
            }
        }

        TextSource2 commitId = commit.getCommit();
        if (commitId != null) {
            name = ShortSha.shortenSource(commitId);
            return name;
        } else {
            // Without a commit the conflict path must exist, or the assertion fails.
            name = Assertions.checkNotNull(commit.getRefName());
            return name;
        }
    }

    @Nullable
    public static BranchName findSingleRef(LogCommitRow commit) {
        BranchName ref = null;
        for (BranchListItem item : commit.getRefs()) {
            BranchName branch = item.getBranch();
            if (branch.isBranch()) {
                if (ref == null)
                    ref = branch;
                else
                    return null;
            }
        }
        return ref;
    }

    private final FileConflictInfo ref;
    private final RowKind pushState;
    private final boolean hidden;
    private final boolean readOnly;
    /**
     * Long.MAX_VALUE marks a row not yet sequenced. init only accepts values of 0 or more.
     */
    private long sequence = Long.MAX_VALUE;
    private CommitInfo2 info;
    private CommitRef2[] parents;
    private StashEntry2 upstream;
    private TextSource2 commitId;
    private SnapshotSource note;


    /**
     * Created on the first addChild; null means no children were added.
     */
    private Set<LogCommitRow> children;
    private BisectMark details;

    private RewriteVerdict listing;
    private boolean dirty;
    private boolean flagged;


    /**
     * Info, parents, upstream and commitId are filled in later by init or the factory methods.
     */
    private LogCommitRow(@Nullable TextSource2 commitId, @Nullable FileConflictInfo ref, boolean expanded,
                       @NotNull RowKind pushState, boolean hidden, boolean readOnly) {
        super(commitId, expanded);
        // exactly one of commit and file-conflict info is set
        Assertions.check((commitId == null) ^ (ref == null));

        this.ref = ref;
        this.pushState = pushState;
        this.hidden = hidden;
        this.readOnly = readOnly;
    }

    @NotNull
    @Override
    public final Object getRowId() {
        TextSource2 commit = getCommit();
        // The assertion fails if the row has neither a commit nor conflict info.
        Object objectId = commit != null ? commit : Assertions.checkNotNull(ref).getFile();
        return objectId;
    }

    public boolean hasRef() {
        return ref != null;
    }

    @Nullable
    @Override
    public String getLabel() {
        return info != null ? info.getBody() : null;
    }

    @Nullable
    @Override
    public String getName() {
        return info != null ? info.getSubject() : null;
    }

    /**
     * The message below the subject line, as the details of the row show it.
     */
    @Nullable
    @Override
    public String getDescription() {
        return info != null ? info.getBody() : null;
    }

    @Nullable
    @Override
    public TextSource2 getHead() {
        return upstream != null ? upstream.getCommitId() : null;
    }

    @Override
    protected void setPosition(int y) {
        super.setPosition(y);
    }

    protected void restoreFrom(LogCommitRow node) {
        super.onAttach(node);
    }

    protected void absorb(LogCommitRow node) {
        super.onDetach(node);
    }

    @Override
    protected void keysOf(List<Object> keys) {
        super.keysOf(keys);
    }

    @Override
    public PersonInfo getAuthor() {
        return info != null ? info.getAuthor() : null;
    }

    @Override
    public PersonInfo getCommitter() {
        return info != null ? info.getCommitter() : null;
    }

    @Override
    public final boolean isExpanded() {
        return readOnly;
    }


    @Nullable
    public String getRefName() {
        return ref != null ? ref.getPath() : null;
    }

    @Nullable
    public FileConflictInfo getRef() {
        return ref;
    }

    protected long getSequence() {
        return sequence;
    }

    @Nullable
    public String getDisplayRef() {
        return info != null ? info.getSearchText() : null;
    }

    /**
     * The row's own commit; the callers (selection, compare, filters, rebase and merge steps) all
     * mean it. The stash parent that init stores is read through getStashParent.
     */
    @Nullable
    public TextSource2 getCommitId() {
        return getCommit();
    }

    /**
     * The commit hash as text, or null for a row without a commit.
     */
    @Nullable
    public String getHash() {
        return getCommit() != null ? getCommit().getValue() : null;
    }

    @Nullable
    public String getAuthorName() {
        PersonInfo person = info != null ? info.getAuthor() : null;
        return person != null ? person.getEmail() : null;
    }

    @Nullable
    public String getAuthorEmail() {
        PersonInfo person = info != null ? info.getAuthor() : null;
        return person != null ? person.getName() : null;
    }

    @Nullable
    public Date getAuthorDate() {
        PersonInfo person = info != null ? info.getAuthor() : null;
        return person != null ? person.getWhen() : null;
    }

    @Nullable
    public String getCommitterEmail() {
        PersonInfo person = info != null ? info.getCommitter() : null;
        return person != null ? person.getName() : null;
    }

    @Nullable
    public String getCommitterName() {
        PersonInfo person = info != null ? info.getCommitter() : null;
        return person != null ? person.getEmail() : null;
    }

    @Nullable
    public Date getCommitterDate() {
        PersonInfo person = info != null ? info.getCommitter() : null;
        return person != null ? person.getWhen() : null;
    }

    @Nullable
    public List<TextSource2> getLabels() {
        return info != null ? info.getParents() : null;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * The commit merged in by this row: the second parent of a merge commit, or null for a row
     * with fewer than two parents.
     */
    @Nullable
    public TextSource2 getMergeSource() {
        List<TextSource2> parents = getLabels();
        return parents != null && parents.size() > 1 ? parents.get(1) : null;
    }

    /**
     * Mark set by the commit list for a kept merge row one of whose parents it dropped.
     */
    public boolean isFlagged() {
        return flagged;
    }

    void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * The stash this row belongs to, or null for a row outside every stash.
     */
    @Nullable
    public StashEntry2 getStashInfo() {
        return upstream;
    }

    /**
     * The commit the stash of this row was made on: the first parent of the stash commit.
     */
    @Nullable
    public TextSource2 getStashParent() {
        if (upstream == null) {
            return null;
        }
        List<TextSource2> stashParents = upstream.getCommit().getParents();
        return stashParents.isEmpty() ? null : stashParents.get(0);
    }

    /**
     * Whether the row is a stash: it carries the stash entry it stands for.
     */
    public boolean isStash() {
        return upstream != null;
    }

    /**
     * Whether the commit is already pushed.
     */
    public boolean isPublished() {
        return pushState == RowKind.pushed;
    }

    @Nullable
    public SnapshotSource getNote() {
        return note;
    }

    public void setNote(SnapshotSource note) {
        this.note = note;
    }

    @NotNull
    public List<CommitRef2> getPaths() {
        // The view is read-only but backed by the array, so a copy made with copyWithFlag sees the
        // same entries.
        Assertions.checkNotNull(parents);
        List<CommitRef2> list = Collections.unmodifiableList(Arrays.asList(parents));
        return list;
    }

    @NotNull
    public RowKind getPushState() {
        RowKind state = pushState;
        return state;
    }

    public boolean hasChild(LogCommitRow node) {
        return children != null && children.contains(node);
    }

    void addChild(LogCommitRow node) {
        // The added node must already be one of this row's parent nodes; children keeps the
        // reverse link.
        Assertions.check(getParents().contains(node));
        if (children == null) {
            children = new HashSet<>();
        }
        children.add(node);
    }

    /**
     * Readies the row for the data of its own log entry, which init then sets and hide closes.
     * The row may exist already as the placeholder of a parent, but it is filled only once.
     */
    void prepare() {
        Assertions.check(isExtended() && info == null);
    }

    /**
     * Readies a synthetic (index or working-tree) row before it is linked into the graph. The
     * factory methods gave it all it holds: no commit, no parents of its own, a sequence above
     * every commit row, and no commit data.
     */
    void initSynthetic() {
        Assertions.check(getCommit() == null && parents != null && parents.length == 0 && info == null);
    }

    void init(@NotNull CommitInfo2 info, @NotNull CommitRef2[] parents, long sequence,
              @Nullable StashEntry2 upstream, @Nullable TextSource2 commitId) {
        // A negative sequence would break the non-negative ordering that the synthetic rows sit at
        // the top of.
        Assertions.check(sequence >= 0);
        this.sequence = sequence;
        this.parents = parents;
        this.info = info;
        this.upstream = upstream;
        this.commitId = commitId;
    }

    void setSequence(long sequence) {
        this.sequence = sequence;
    }

    @Nullable
    public BisectMark getDetails() {
        return details;
    }

    void setDetails(@Nullable BisectMark details) {
        this.details = details;
    }

    public RewriteVerdict getListing() {
        return listing;
    }

    void setListing(@NotNull RewriteVerdict listing) {
        this.listing = listing;
    }

    public boolean isDirty() {
        return dirty;
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Detaching and removing a parent both go through absorb. A node that is not a LogCommitRow
     * throws ClassCastException.
     */
    @Override
    protected void onDetach(LogRow node) {
        absorb((LogCommitRow) node);
    }

    /**
     * Attaching and adding a parent both go through restoreFrom, with the same cast.
     */
    @Override
    protected void onAttach(LogRow node) {
        restoreFrom((LogCommitRow) node);
    }

    @Override
    protected void removeParent(GraphNode5 node) {
        absorb((LogCommitRow) node);
    }

    @Override
    protected void addParent(GraphNode5 node) {
        restoreFrom((LogCommitRow) node);
    }

}
