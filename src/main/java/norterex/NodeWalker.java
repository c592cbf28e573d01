package norterex;

import java.util.Collection;
import java.util.Iterator;

/**
 * Walks a tree depth-first from its root: each node is visited before its children, which the
 * subclass supplies.
 */
abstract class NodeWalker {
    private final Object root;

    protected NodeWalker(Object root) {
        this.root = root;
    }

    protected abstract Collection getChildren(Object node);

    protected abstract void visitNode(Object node);

    /** Visits the root and, recursively, all nodes below it. */
    public final void walk() {
        walk(this.root);
    }

    private void walk(Object node) {
        visitNode(node);
        for (Iterator iterator = getChildren(node).iterator(); iterator.hasNext();) {
            walk(iterator.next());
        }
    }
}
