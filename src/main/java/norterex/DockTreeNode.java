/*
 * Tree node that pairs a Commit model with an ordered list of FileLine children and links to other
 * nodes. Children are either created through createChild or appended directly. The parent node and
 * collapsed flag are set once, and the visible parent is hidden while the node is collapsed.
 * Dependents, a parent link and a finished flag are recorded for other code to read.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockTreeNode {
    private final Commit model;
    private final Node2 owner;
    private final boolean lazy;
    private final int depth;
    private final boolean closable;
    /**
     * Holds FileLine objects in insertion order; getChild casts each entry.
     */
    private final List children;
    private final List dependents = new ArrayList();
    private DockTreeNode parentNode;
    private boolean collapsed;
    private DockTreeNode parentLink;
    /**
     * Set once the blame walk has completed this node's revision.
     */
    private boolean finished;

    DockTreeNode(@NotNull Commit model, Node2 owner, boolean lazy, int depth, boolean closable) {
        this.model = model;
        this.owner = owner;
        this.lazy = lazy;
        this.depth = depth;
        this.closable = closable;
        this.children = new ArrayList();
    }

    @Override
    public String toString() {
        return this.model.getSourcedPath().toString();
    }

    /**
     * The child receives the owner's charset alongside the given one, is bound to the origin model
     * and this node, is initialized, and only then is appended.
     */
    public FileLine createChild(byte[] hash, @NotNull LineHash timeline, @Nullable Commit originModel, @Nullable Charset charset) {
        FileLine child = new FileLine(hash, timeline, this.owner, charset, this.owner.getCharset());
        child.bindTo(originModel, this);
        child.initialize(child, this, null, null, null, false);
        this.children.add(child);
        return child;
    }

    public void addChild(FileLine child) {
        this.children.add(child);
    }

    public int getChildCount() {
        return this.children.size();
    }

    public FileLine getChild(int i) {
        return (FileLine) this.children.get(i);
    }

    @NotNull
    public Commit getModel() {
        return this.model;
    }

    public SourcedPath getStyle() {
        return this.model.getSourcedPath();
    }

    public int indexOfChild(FileLine child) {
        return this.children.indexOf(child);
    }

    public boolean isLazy() {
        return this.lazy;
    }

    /**
     * Calls invalidate on every child; this node's own state is left untouched.
     */
    public void invalidateChildren() {
        for (Object item : this.children) {
            FileLine child = (FileLine) item;
            child.invalidate();
        }

    }

    /**
     * While collapsed, returns null unless ignoreCollapsed is true. Otherwise it returns the
     * parent node, which is null until setParentNode is called.
     */
    public DockTreeNode getVisibleParent(boolean ignoreCollapsed) {
        return !ignoreCollapsed && this.collapsed ? null : this.parentNode;
    }

    public boolean isClosable() {
        return this.closable;
    }

    /**
     * Read-only view over the live list, so later additions show through it.
     */
    List getChildrenView() {
        return Collections.unmodifiableList(this.children);
    }

    /**
     * May be called only once per node.
     */
    void setParentNode(DockTreeNode parentNode, boolean collapsed) {
        Assertions.check(this.parentNode == null);
        this.parentNode = parentNode;
        this.collapsed = collapsed;
    }

    void addDependent(DockTreeNode dependent) {
        Assertions.check(this.dependents.add(dependent));
    }

    void setParentLink(DockTreeNode parentLink) {
        this.parentLink = parentLink;
    }

    /**
     * Marks this node's revision as completed by the blame walk.
     */
    void finish() {
        this.finished = true;
    }
}
