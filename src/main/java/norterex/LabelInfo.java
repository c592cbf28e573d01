package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label shown beside a commit in the graph, such as a branch or tag. A label has up to three
 * parts, each a ref with the text shown for it: the ref itself, a local branch, and the upstream
 * that branch tracks, together with the commit counts between the branch and its upstream.
 * The graph draws it as one of four kinds: a single ref (named), a branch or upstream alone with
 * its counts (tracked), a text without a ref, or a branch together with its upstream (tracked
 * text). It iterates over the refs it stands for, each paired with its text.
 */
public class LabelInfo implements Iterable<BlockSplit> {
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
    /**
     * Whether the label may be grouped away with others when space runs out.
     */
    private final boolean collapsed;

    public LabelInfo(@Nullable ColorSource ref, @Nullable String refText, boolean collapsed) {
        this(ref, refText, null, null, null, null, null, null, collapsed);
    }

    public LabelInfo(@Nullable ColorSource ref, @Nullable String refText,
                     @Nullable ColorSource branchItem, @Nullable String branchText,
                     @Nullable ColorSource upstreamItem, @Nullable String upstreamText,
                     @Nullable Integer leftCount, @Nullable Integer rightCount, boolean collapsed) {
        this.ref = ref;
        this.refText = refText;
        this.branchItem = branchItem;
        this.branchText = branchText;
        this.upstreamItem = upstreamItem;
        this.upstreamText = upstreamText;
        this.leftCount = leftCount;
        this.rightCount = rightCount;
        this.collapsed = collapsed;
    }

    /**
     * The ref of a single-ref label when it is a branch or plain name in the graph, else null.
     */
    @Nullable
    public NamedSource getSource() {
        return ref instanceof NamedSource ? (NamedSource) ref : null;
    }

    /**
     * The remote branch item shown in a label: the upstream of a branch-and-upstream label, which
     * the row builder drops from the remote labels; null for a single ref.
     */
    @Nullable
    public ColorSource getUpstreamItem() {
        return upstreamItem;
    }

    /**
     * A single ref in its colour.
     */
    public boolean isNamed() {
        return ref != null;
    }

    /**
     * A branch, or an upstream, alone with its counts.
     */
    public boolean isTracked() {
        return ref == null && refText == null && (branchItem == null) != (upstreamItem == null);
    }

    /**
     * A text that names no ref.
     */
    public boolean isText() {
        return ref == null && refText != null;
    }

    /**
     * A branch with the upstream it tracks at the same commit: the upstream's text, then the
     * branch.
     */
    public boolean isTrackedText() {
        return ref == null && branchItem != null && upstreamItem != null;
    }

    @Nullable
    public ColorSource getColor() {
        return ref;
    }

    @Nullable
    public String getLabel() {
        return refText;
    }

    /**
     * The branch of a tracked label, or its upstream when it has no branch.
     */
    @Nullable
    public ColorSource getTrackedColor() {
        return branchItem != null ? branchItem : upstreamItem;
    }

    @Nullable
    public String getTrackedLabel() {
        return branchItem != null ? branchText : upstreamText;
    }

    @Nullable
    public Integer getAhead() {
        return leftCount;
    }

    @Nullable
    public Integer getBehind() {
        return rightCount;
    }

    /**
     * The commit a text label stands for; a label knows none, as it is listed under its commit.
     */
    @Nullable
    public TextSource2 getTextSource() {
        return null;
    }

    /**
     * The text of a text label, or the upstream's text of a tracked text label.
     */
    @Nullable
    public String getText() {
        return ref == null && branchItem != null && upstreamItem != null ? upstreamText : refText;
    }

    /**
     * How many refs the label stands for.
     */
    public int getWeight() {
        return refPairs().size();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * The refs of the label, each paired with its text.
     */
    @Override
    @NotNull
    public Iterator<BlockSplit> iterator() {
        return refPairs().iterator();
    }

    @NotNull
    private List<BlockSplit> refPairs() {
        List<BlockSplit> pairs = new ArrayList<>(3);
        if (ref != null) {
            pairs.add(new BlockSplit(ref, refText));
        }
        if (branchItem != null) {
            pairs.add(new BlockSplit(branchItem, branchText));
        }
        if (upstreamItem != null) {
            pairs.add(new BlockSplit(upstreamItem, upstreamText));
        }
        return pairs;
    }
}
