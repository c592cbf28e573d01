package norterex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit as a row of the journal: its role among the compared branches, whether it was pushed or
 * may be edited, its labels, and the edges to the rows of its parents that the graph draws.
 */
public final class CommitEntry extends CommitNode2 implements EditableCommit, GraphNodeHolder, LabelledItem {
    private final RepoRef repo;
    private final GitCommitInfo info;
    private final CommitRole role;
    @Nullable
    private final CommitEditRestriction restriction;
    private final boolean pushed;
    private final boolean head;
    private final boolean bisect;
    private final List<LabelInfo> labels;
    private final int sortKey;
    @Nullable
    private final BisectMark mark;

    /**
     * Each edge pairs the row of a parent with whether it is the primary edge of this row.
     */
    private final List<BlockSplit> edges = new ArrayList<>();
    @Nullable
    private Placement placement;
    private boolean terminal;
    private int index;

    public CommitEntry(@NotNull RepoRef repo, @NotNull GitCommitInfo info, @NotNull CommitRole role, @Nullable CommitEditRestriction restriction, boolean pushed, boolean head, boolean bisect, @NotNull List<LabelInfo> labels, int sortKey, @Nullable BisectMark mark) {
        super(info.getCommitId());
        this.repo = repo;
        this.info = info;
        this.role = role;
        this.restriction = restriction;
        this.pushed = pushed;
        this.head = head;
        this.bisect = bisect;
        this.labels = labels;
        this.sortKey = sortKey;
        this.mark = mark;
    }

    @NotNull
    public RepoRef getRepo() {
        return repo;
    }

    @NotNull
    public GitCommitInfo getInfo() {
        return info;
    }

    @NotNull
    public CommitRole getRole() {
        return role;
    }

    /**
     * The labels shown beside the row.
     */
    @NotNull
    public List<LabelInfo> getRefs() {
        return labels;
    }

    /**
     * The position of the commit in the order the graph source walked it; lower is nearer the tips.
     */
    public int getSortKey() {
        return sortKey;
    }

    /**
     * The live list of edges, which the graph builder rewrites while it drops rows.
     */
    @NotNull
    public List<BlockSplit> getEdges() {
        return edges;
    }

    public void connect(@NotNull CommitEntry parent, boolean primary) {
        edges.add(new BlockSplit(parent, primary));
    }

    public void place(@NotNull Placement placement) {
        this.placement = placement;
    }

    /**
     * Where the row sits next to a gap of hidden commits, or null when it borders none.
     */
    @Nullable
    public Placement getParentLink() {
        return placement;
    }

    public void setTerminal(boolean terminal) {
        this.terminal = terminal;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Whether the commit is on the current branch, so it can be reverted rather than merged.
     */
    public boolean isOnBranch() {
        return role == CommitRole.AHEAD || role == CommitRole.COMMON;
    }

    public boolean isMerge() {
        return info.getParents().size() > 1;
    }

    /**
     * The commit time in milliseconds.
     */
    public long getTime() {
        return info.getCommitterDate().getTime();
    }

    @NotNull
    public String getShortName() {
        return ShortSha.shortenSource(getCommitRef());
    }

    @Override
    @NotNull
    public CommitGraphNode getNode() {
        return getIndex();
    }

    @Override
    @NotNull
    public TextSource2 getCommitRef() {
        return info.getCommitId();
    }

    @Override
    public BlockSplit getMessageResult() {
        return new BlockSplit(info.getMessage(), info.getMetaData());
    }

    @Override
    public String getSummary() {
        return info.getMessage();
    }

    @Override
    public Date getDate() {
        return info.getAuthorDate();
    }

    /**
     * Whether the row is HEAD's: a selected HEAD row is replaced by the new HEAD row when the rows are rebuilt.
     */
    @Override
    public boolean isPublished() {
        return head;
    }

    /**
     * The commit's author.
     */
    @Override
    @Nullable
    public PersonInfo getAuthor() {
        return info.getAuthor();
    }

    /**
     * The commit's committer.
     */
    @Override
    @Nullable
    public PersonInfo getCommitter() {
        return info.getCommitter();
    }

    /**
     * The reason the commit can't be modified, or null when it can.
     */
    @Override
    @Nullable
    public String getLabel() {
        return restriction != null ? restriction.getDescription() : null;
    }

    @Override
    public boolean canBeSquashed() {
        return restriction == null;
    }

    /**
     * Whether the other row is the only parent of this one.
     */
    @Override
    public boolean isSequentialWith(CommitInfo4 other) {
        List<TextSource2> parents = info.getParents();
        return parents.size() == 1 && parents.get(0).equals(other.getCommitRef());
    }

    @Override
    @NotNull
    public GitRepoSnapshot getRepository() {
        return repo.getRepository();
    }

    @Override
    @Nullable
    public String getMessage() {
        return info.getMessage();
    }

    /**
     * Only the HEAD commit is edited in place; other commits are rewritten.
     */
    public boolean isEditable() {
        return head;
    }

    /**
     * Whether the commit is already pushed, so that modifying it asks first.
     */
    @Override
    public boolean isPushed() {
        return pushed;
    }
}
