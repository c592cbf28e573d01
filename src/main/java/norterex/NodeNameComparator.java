/*
 * Compares tree nodes by name with Comparisons.compareNaturally, optionally ignoring case. A ref
 * item contributes its short name and a text node its value. Any other node has no name and
 * compares equal to every node, named or not.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

class NodeNameComparator implements Comparator {
    private final boolean ignoreCase;

    public NodeNameComparator(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public int compareItems(Node3 o1, Node3 o2) {
        String name1 = this.nameOf(o1);
        String name2 = this.nameOf(o2);
        return name1 != null && name2 != null?Comparisons.compareNaturally(name1, name2, this.ignoreCase):0;
    }

    @Nullable
    private String nameOf(Node3 treeItem) {
        if(treeItem instanceof RefItem) {
            return ((RefItem)treeItem).getShortName();
        } else {
            return treeItem instanceof TextNode?((TextNode)treeItem).getValue():null;
        }
    }

    public int compare(Object o1, Object o2) {
        return this.compareItems((Node3)o1, (Node3)o2);
    }
}
