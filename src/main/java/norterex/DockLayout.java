package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inner node of the dock layout tree: lays its children, nested layouts and tab groups, out in one
 * row. The root lays them out side by side, and each nested layout turns the direction, so its
 * children are stacked when its parent's are side by side and the other way round.
 */
public final class DockLayout extends Node {
    private final List<Node> children = new ArrayList<>();
    @Nullable
    private DockLayout parent;

    public DockLayout() {
    }

    /**
     * The layout holding this one, or null for the root.
     */
    @Nullable
    public DockLayout getParent() {
        return parent;
    }

    /**
     * True when the children are laid out side by side, false when they are stacked.
     */
    public boolean isHorizontal() {
        return parent == null || !parent.isHorizontal();
    }

    /**
     * Adds an item in a tab group of its own after the present children.
     */
    public void addItem(@NotNull String key, int primaryLength, int secondaryLength, boolean flag) {
        LayoutGroup group = new LayoutGroup();
        group.addItem(new LayoutItem(key, primaryLength, secondaryLength, flag));
        addChild(group);
    }

    /**
     * Appends a nested layout or a tab group. A child that already has a parent is moved here.
     */
    public void addChild(@NotNull Node child) {
        addChildAt(children.size(), child);
    }

    /**
     * Inserts a nested layout or a tab group at the index. A child that already has a parent is
     * taken from it first; the index counts the children after that removal.
     */
    public void addChildAt(int index, @NotNull Node child) {
        Assertions.check(child != this);
        DockLayout oldParent = parentOf(child);
        if (oldParent != null) {
            oldParent.children.remove(child);
        }
        children.add(Math.min(index, children.size()), child);
        setParentOf(child, this);
    }

    public int indexOfChild(@NotNull Node child) {
        return children.indexOf(child);
    }

    /**
     * Cleans the tree up after a change: drops empty tab groups and layouts, and puts the only
     * child of a nested layout in the layout's place.
     */
    public void normalize() {
        for (int i = 0; i < children.size(); i++) {
            Node child = children.get(i);
            if (child instanceof DockLayout) {
                DockLayout layout = (DockLayout) child;
                layout.normalize();
                if (layout.children.isEmpty()) {
                    children.remove(i--);
                    layout.parent = null;
                } else if (layout.children.size() == 1) {
                    Node only = layout.children.remove(0);
                    layout.parent = null;
                    children.set(i, only);
                    setParentOf(only, this);
                    // The lifted child changes direction, so a lifted layout is looked at again.
                    i--;
                }
            } else if (child instanceof LayoutGroup && ((LayoutGroup) child).isEmpty()) {
                children.remove(i--);
                ((LayoutGroup) child).setParent(null);
            }
        }
    }

    /**
     * Checks a layout read from text: it must hold at least one item and no item key twice.
     */
    public void validate() throws IOException {
        Set<String> keys = new HashSet<>();
        if (!collectKeys(keys, new HashSet<>())) {
            throw new IOException("Duplicate item in layout " + LayoutParser.toText(this));
        }
        if (keys.isEmpty()) {
            throw new IOException("Layout holds no item");
        }
    }

    /**
     * Adds the keys of all items below this layout to the set.
     */
    public void collectKeys(@NotNull Set keys) {
        collectKeys(keys, new HashSet<>());
    }

    private boolean collectKeys(@NotNull Set keys, @NotNull Set<String> seen) {
        boolean unique = true;
        for (Node child : children) {
            if (child instanceof DockLayout) {
                unique &= ((DockLayout) child).collectKeys(keys, seen);
            } else {
                Set<String> groupKeys = new HashSet<>();
                ((LayoutGroup) child).collectKeys(groupKeys);
                for (String key : groupKeys) {
                    unique &= seen.add(key);
                }
                keys.addAll(groupKeys);
            }
        }
        return unique;
    }

    /**
     * Writes the children in the text form that {@link LayoutParser} reads; nested layouts are
     * put in parentheses.
     */
    void appendTo(@NotNull StringBuilder builder) {
        for (Node child : children) {
            if (child instanceof DockLayout) {
                builder.append('(');
                ((DockLayout) child).appendTo(builder);
                builder.append(')');
            } else {
                ((LayoutGroup) child).appendTo(builder);
            }
        }
    }

    /**
     * Visits this layout before its children, so a visitor always meets a parent first. The root
     * is not visited itself: its composite is the dock's root composite, which the caller maps.
     */
    @Override
    void accept(@NotNull LayoutVisitor visitor) {
        if (parent != null) {
            visitor.visitLayout(this);
        }
        for (Node child : new ArrayList<>(children)) {
            child.accept(visitor);
        }
    }

    /**
     * Along its own direction a layout is as long as its children together, across it as long as
     * its longest child.
     */
    @Override
    public int getLength(boolean horizontal) {
        int length = 0;
        for (Node child : children) {
            int childLength = child.getLength(horizontal);
            length = horizontal == isHorizontal() ? length + childLength : Math.max(length, childLength);
        }
        return length;
    }

    @Nullable
    private static DockLayout parentOf(@NotNull Node node) {
        if (node instanceof DockLayout) {
            return ((DockLayout) node).parent;
        }
        return ((LayoutGroup) node).getParent();
    }

    private static void setParentOf(@NotNull Node node, @Nullable DockLayout parent) {
        if (node instanceof DockLayout) {
            ((DockLayout) node).parent = parent;
        } else {
            ((LayoutGroup) node).setParent(parent);
        }
    }

    @Override
    public String toString() {
        return LayoutParser.toText(this);
    }
}
