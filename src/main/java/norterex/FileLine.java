package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of a file version in the blame tree: its content, the commit it is blamed to, the node
 * (file version) that holds it, the line it was created from and the range of lines it replaces
 * in the previous version.
 */
public class FileLine {
    @Nullable
    private final byte[] content;
    @Nullable
    private final LineHash hash;
    /**
     * The line's own charset where known, otherwise the tree's.
     */
    @Nullable
    private final Charset charset;
    private final long key;
    private final int index;
    @Nullable
    private Commit commit;
    @Nullable
    private DockTreeNode node;
    @Nullable
    private FileLine previousLine;
    @Nullable
    private DockTreeNode previousLineNodes;
    @Nullable
    private FileLine previousCounterpart;
    @Nullable
    private FileLine nextCounterpart;
    @Nullable
    private DockTreeNode counterpartNodes;
    @Nullable
    private FileLine changeStart;
    @Nullable
    private FileLine changeEnd;
    @Nullable
    private DockTreeNode changeNodes;
    private boolean original;
    private boolean removed;
    private boolean deleted;

    public FileLine(@Nullable byte[] content, @Nullable LineHash hash, @NotNull Node2 tree, @Nullable Charset charset, @Nullable Charset treeCharset) {
        this.content = content;
        this.hash = hash;
        this.charset = charset != null ? charset : treeCharset;
        this.key = tree.nextSerial();
        this.index = tree.nextIndex();
    }

    /**
     * Sets the commit the line is blamed to (null while not known yet) and the node that holds it.
     */
    public void bindTo(@Nullable Commit commit, @NotNull DockTreeNode node) {
        this.commit = commit;
        this.node = node;
    }

    /**
     * Links the line to the line it was created from (the line itself for a line created in its
     * own version) and to the range of lines its last change replaced.
     */
    public void initialize(@Nullable FileLine previousLine, @Nullable DockTreeNode previousLineNodes,
                           @Nullable FileLine changeStart, @Nullable FileLine changeEnd,
                           @Nullable DockTreeNode changeNodes, boolean removed) {
        this.previousLine = previousLine;
        this.previousLineNodes = previousLineNodes;
        this.changeStart = changeStart;
        this.changeEnd = changeEnd;
        this.changeNodes = changeNodes;
        this.removed = removed;
    }

    /**
     * Links the line to the range of lines it stands for in the previous version.
     */
    public void link(@Nullable FileLine previousCounterpart, @Nullable FileLine nextCounterpart,
                     @Nullable DockTreeNode counterpartNodes) {
        this.previousCounterpart = previousCounterpart;
        this.nextCounterpart = nextCounterpart;
        this.counterpartNodes = counterpartNodes;
    }

    /**
     * Sets whether the line pairs one to one with a line of the previous version.
     */
    public void setOriginal(boolean original) {
        this.original = original;
    }

    public void invalidate() {
        deleted = true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean hasContent() {
        return content != null;
    }

    public boolean hasPosition() {
        return hash != null;
    }

    public boolean hasKey() {
        return key >= 0;
    }

    public boolean hasOwner() {
        return node != null;
    }

    public boolean hasIndex() {
        return index >= 0;
    }

    /**
     * The commit the line is blamed to, or null while blame has not reached it.
     */
    @Nullable
    public Commit getCommit() {
        return commit;
    }

    /**
     * The sourced path of the commit the line is blamed to.
     */
    @Nullable
    public SourcedPath getSourcedPath() {
        return commit != null ? commit.getSourcedPath() : null;
    }

    /**
     * The commit of the line this one was created from.
     */
    @Nullable
    public Commit getOriginCommit() {
        return previousLine != null ? previousLine.getCommit() : null;
    }

    @Nullable
    public DockTreeNode getNode() {
        return node;
    }

    /**
     * The line after this one in the same node, or null for the last line.
     */
    @Nullable
    public FileLine getNext() {
        if (node == null) {
            return null;
        }
        int i = node.indexOfChild(this);
        return i >= 0 && i + 1 < node.getChildCount() ? node.getChild(i + 1) : null;
    }

    /**
     * The line this one was created from; the line itself when it was created in its own version.
     */
    @Nullable
    public FileLine getPreviousLine() {
        return previousLine;
    }

    /**
     * The node that holds {@link #getPreviousLine()}.
     */
    @Nullable
    public DockTreeNode getTree() {
        return previousLineNodes;
    }

    /**
     * Whether the line pairs one to one with a line of the previous version rather than being new.
     */
    public boolean isOriginal() {
        return original;
    }

    /**
     * Whether the line replaces lines of the previous version.
     */
    public boolean hasReplacement() {
        return previousCounterpart != null;
    }

    /**
     * First line of the replaced range in the previous version.
     */
    @Nullable
    public FileLine getPreviousCounterpart() {
        return previousCounterpart;
    }

    /**
     * Last line of the replaced range in the previous version.
     */
    @Nullable
    public FileLine getNextCounterpart() {
        return nextCounterpart;
    }

    /**
     * The node that holds the replaced range.
     */
    @Nullable
    public DockTreeNode getCounterpartNodes() {
        return counterpartNodes;
    }

    /**
     * First line of the range the line's last change replaced.
     */
    @Nullable
    public FileLine getChangeStart() {
        return changeStart;
    }

    /**
     * Last line of the range the line's last change replaced.
     */
    @Nullable
    public FileLine getChangeEnd() {
        return changeEnd;
    }

    /**
     * The node that holds {@link #getChangeStart()} and {@link #getChangeEnd()}.
     */
    @Nullable
    public DockTreeNode getChangeNodes() {
        return changeNodes;
    }

    /**
     * The line's bytes; the array is held by reference, not copied.
     */
    @Nullable
    public byte[] getContent() {
        return content;
    }

    @Nullable
    public LineHash getHash() {
        return hash;
    }

    @NotNull
    public String getText(@NotNull Charset charset) {
        return content != null ? new String(content, charset) : "";
    }

    @Override
    public String toString() {
        return charset != null ? getText(charset) : super.toString();
    }
}
