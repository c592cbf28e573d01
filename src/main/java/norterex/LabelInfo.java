package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A label shown beside a commit in the graph, such as a branch or tag. A label has up to three
 * parts, each a ref with the text shown for it: the ref itself, a local branch, and the upstream
 * that branch tracks, together with the commit counts between the branch and its upstream.
 */
public class LabelInfo {
    @Nullable
    private final ColorSource ref;
    @Nullable
    private final String refText;
    @Nullable
    private final ColorSource branchItem;
    @Nullable
    private final String branchText;
    @Nullable
    private final ColorSource upstreamItem;
    @Nullable
    private final String upstreamText;
    /**
     * Commits only on the branch side; null when there are none or they are unknown.
     */
    @Nullable
    private final Integer leftCount;
    /**
     * Commits only on the upstream side; null when there are none or they are unknown.
     */
    @Nullable
    private final Integer rightCount;
    private final boolean selected;

    public LabelInfo(@Nullable ColorSource ref, @Nullable String refText, boolean selected) {
        this(ref, refText, null, null, null, null, null, null, selected);
    }

    public LabelInfo(@Nullable ColorSource ref, @Nullable String refText,
                     @Nullable ColorSource branchItem, @Nullable String branchText,
                     @Nullable ColorSource upstreamItem, @Nullable String upstreamText,
                     @Nullable Integer leftCount, @Nullable Integer rightCount, boolean selected) {
        this.ref = ref;
        this.refText = refText;
        this.branchItem = branchItem;
        this.branchText = branchText;
        this.upstreamItem = upstreamItem;
        this.upstreamText = upstreamText;
        this.leftCount = leftCount;
        this.rightCount = rightCount;
        this.selected = selected;
    }

    /**
     * The ref of a single-ref label when it is a branch or plain name in the graph, else null.
     */
    @Nullable
    public NamedSource getSource() {
        return ref instanceof NamedSource ? (NamedSource) ref : null;
    }

    /**
     * The local branch of a branch-and-upstream label, or null for a single ref.
     */
    @Nullable
    public ColorSource getBranchItem() {
        return branchItem;
    }
}
