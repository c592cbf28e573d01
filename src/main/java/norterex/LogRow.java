package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Graph node for a log row. A position and depth of -1 mean not yet assigned.
 *
 * @param <N> the type of the rows of the graph
 * @param <T> the type of the refs of a row
 */
public abstract class LogRow<N extends LogRow<N, T>, T> extends GraphNode5 implements LogGraphOptions, LogNode {

    public static String truncate(String source) {
        // Caps the text at 512 characters through TextSummary.
        return TextSummary.summarizeTo(source, 512);
    }

    protected static void copyInto(LogRow source, LogRow target, Map newNodes) {
        target.visible = source.visible;
        // The children list is copied, so later changes to the source do not affect the target.
        target.children2 = new ArrayList(source.children2);
        target.position = source.position;
        target.depth = source.depth;
        GraphNode5.copyLinks(source, target, newNodes);
    }

    private final boolean leaf;
    private boolean visible = true;
    private List<T> children2 = Collections.emptyList();
    private int position = -1;
    private int depth = -1;

    protected LogRow(@Nullable TextSource2 blameResult, boolean leaf) {
        super(blameResult);
        this.leaf = leaf;
    }

    /**
     * The id the row is found by in its graph: the commit, or what stands for a row without one.
     */
    @NotNull
    public abstract Object getRowId();

    /**
     * The commit; null for a row without a commit.
     */
    @Nullable
    @Override
    public final TextSource2 getKey() {
        return getComparator();
    }

    /**
     * The commit; null for a row without a commit.
     */
    @Nullable
    public TextSource2 getCommit() {
        return getComparator();
    }

    @Override
    public final boolean isExtended() {
        return this.visible;
    }

    @Override
    public final String toString() {
        TextSource2 blameResult = this.getComparator();
        return "[" + this.position + "] " + (blameResult != null ? ShortSha.shortenSource(blameResult) : this.getComparator());
    }

    @Override
    public final long getCommitTime() {
        // The position is used as the time, so ordering by time follows the row order.
        return (long) this.position;
    }

    @Override
    public final int getRank() {
        return this.position;
    }

    protected void onAttach(LogRow child) {
        super.addParent(child);
    }

    protected void onDetach(LogRow child) {
        super.removeParent(child);
    }

    public final List<T> getRefs() {
        return Collections.unmodifiableList(this.children2);
    }

    public final boolean isLeaf() {
        return this.leaf;
    }

    public final void hide() {
        this.visible = false;
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    protected void keysOf(List<Object> sourcesAsList) {
        // An empty input shares the immutable empty list instead of allocating a new one.
        this.children2 = sourcesAsList.size() > 0 ? new ArrayList(sourcesAsList) : Collections.emptyList();
    }

    void setDepth(int depth) {
        this.depth = depth;
    }

    public final int getDepth() {
        return this.depth;
    }

    @Override
    protected void removeParent(GraphNode5 parent) {
        this.onDetach((LogRow) parent);
    }

    @Override
    protected void addParent(GraphNode5 parent) {
        this.onAttach((LogRow) parent);
    }

}
