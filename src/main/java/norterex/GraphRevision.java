/*
 * A row of the commit graph, identified either by a revision handle or, for hidden rows, by a
 * name; exactly one of the two is set. The optional log entry supplies its text, branch ref, ref
 * message and phase. The related set marks parents whose connectors are drawn specially. Ref
 * queries walk getRefs and read each RefListItem's kind and head flag. The copy factories
 * duplicate identity and leaf state, and copyInto carries the related links across to the copies.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A node in the Mercurial commit graph. */
public class GraphRevision extends LogRow implements RefHolder, NamedRef {

    /**
     * Non-null only for revisions built by fromName.
     */
    private final String name;

    /**
     * Stays null until the first addRelated or copyInto, and holds only nodes that were parents
     * when added.
     */
    private Set related;
    private LogEntry refInfo;

    public static GraphRevision fromHandle(@NotNull TextSource2 handle, boolean leaf) {
        return new GraphRevision(handle, null, leaf);
    }

    public static GraphRevision fromName(@NotNull String name) {
        GraphRevision revision = new GraphRevision(null, name, true);
        revision.hide();
        return revision;
    }

    public static GraphRevision copyWith(GraphRevision source, boolean leaf) {
        // Copies identity and log entry but not the related set; copyInto does that.
        GraphRevision target = new GraphRevision(source.getComparator(), source.name, leaf);
        if (source.refInfo != null)
            target.setRefInfo(source.refInfo);

        return target;
    }

    public static GraphRevision copyOf(@NotNull GraphRevision source) {
        return new GraphRevision(source.getComparator(), source.name, source.isLeaf());
    }

    /**
     * Copies metadata for a revision.
     *
     * @param source the source revision
     * @param target the target revision
     * @param map maps source nodes to their copies
     */
    public static void copyInto(GraphRevision source, GraphRevision target, Map map) {
        LogRow.copyInto(source, target, map);
        if (source.related != null) {
            target.related = new HashSet();
            for (Iterator iter = source.related.iterator(); iter.hasNext(); ) {
                GraphRevision related = (GraphRevision) iter.next();
                // The map must hold a copy for every related node; a missing copy fails the
                // not-null check.
                target.related.add(Assertions.checkNotNull(map.get(related)));
            }
        } else {
            source.related = null;
        }

        // Both revisions then share the same LogEntry instance.
        target.refInfo = source.refInfo;
    }

    private GraphRevision(@Nullable TextSource2 handle, @Nullable String name, boolean leaf) {
        super(handle, leaf);
        // Exactly one of handle and name may be non-null: the exclusive-or is false if both are
        // set or both are null.
        Assertions.check((handle == null) ^ (name == null));
        this.name = name;
    }

    @NotNull
    @Override
    public final Object getRowId() {
        TextSource2 handle = getComparator();
        // Never null under the constructor's rule: a handle if present, else the name.
        return handle != null ? handle : name;
    }

    public boolean hasName() {
        return name != null;
    }

    @Nullable
    @Override
    public String getText() {
        return refInfo != null ? refInfo.getId() : null;
    }

    @Nullable
    @Override
    public BranchRef getRefInfo() {
        return refInfo != null ? refInfo.getCommit() : null;
    }

    @Override
    protected void keysOf(List target) {
        super.keysOf(target);
    }

    @Override
    protected void setPosition(int position) {
        super.setPosition(position);
    }

    protected void attachTo(GraphRevision parent) {
        super.onAttach(parent);
    }

    public final boolean hasFlaggedChild() {
        // Stops at the first flagged ref; a revision with no refs gives false.
        for (Iterator it = getRefs().iterator(); it.hasNext();) {
            ColorSource colorSource = (ColorSource) it.next();
            if (colorSource.isFlagged())
                return true;
        }

        return false;
    }

    @Nullable
    public String getRawName() {
        return name;
    }

    public boolean isRelatedTo(GraphRevision node) {
        return related != null && related.contains(node);
    }

    public void addRelated(GraphRevision node) {
        // The node must already be among this revision's parents.
        Assertions.check(getParents().contains(node));
        if (related == null)
            related = new HashSet();

        related.add(node);
    }

    @Nullable
    public String getRefName() {
        return refInfo != null ? refInfo.getMessage() : null;
    }

    public LogEntry getLogEntry() {
        return refInfo;
    }

    public Set getBookmarks() {
        Set result = new HashSet();
        for (Iterator iter = getRefs().iterator(); iter.hasNext();) {
            RefListItem branch = (RefListItem) iter.next();
            if (branch.getKind() == RefType.bookmark)
                result.add(new RefName(branch.getRefName()));
        }
        return result;
    }

    @Nullable
    public RefName getCheckedBookmark() {
        // Returns the first flagged bookmark child; iteration order decides when several are flagged.
        for (Iterator iter = getRefs().iterator(); iter.hasNext();) {
            RefListItem branch = (RefListItem) iter.next();
            if (branch.getKind() == RefType.bookmark && branch.isHead())
                return new RefName(branch.getRefName());
        }

        return null;
    }

    @NotNull
    public Set getBranches(boolean includeClosed) {
        Set result = new HashSet();
        for (Iterator iter = getRefs().iterator(); iter.hasNext();) {
            RefListItem branch = (RefListItem) iter.next();
            RefType type = branch.getKind();
            // Open branches are always included; closed ones only when includeClosed is true.
            if (type == RefType.branch || (includeClosed && type == RefType.branch_closed))
                result.add(new RefName(branch.getRefName()));
        }

        return result;
    }

    /**
     * Whether the working copy is on this revision: one of its refs is the current one.
     */
    public boolean isWorkingCopyParent() {
        for (Iterator iter = getRefs().iterator(); iter.hasNext();) {
            RefListItem ref = (RefListItem) iter.next();
            if (ref.isHead())
                return true;
        }

        return false;
    }

    /**
     * The parents of the pending merge or rebase row above this revision; empty when there is
     * none.
     */
    @NotNull
    public List getWorkingCopyParents() {
        for (Iterator iter = getChildren().iterator(); iter.hasNext();) {
            GraphRevision child = (GraphRevision) iter.next();
            if (child.getCommit() == null)
                return child.getParents();
        }

        return Collections.emptyList();
    }

    void setRefInfo(LogEntry refInfo) {
        this.refInfo = refInfo;
    }

    @Override
    protected void onAttach(LogRow parent) {
        // Both attach paths cast to GraphRevision and end in LogRow.onAttach through attachTo.
        attachTo((GraphRevision) parent);
    }

    @Override
    protected void addParent(GraphNode5 node) {
        attachTo((GraphRevision) node);
    }
}
