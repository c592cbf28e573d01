package norterex;

import java.util.Collection;
import java.util.Collections;

/**
 * Visits tree nodes depending on their kind.
 */
abstract class NodeVisitor2 extends NodeWalker {

    protected NodeVisitor2(ProjectTreeNode node) {
        super(node);
    }

    /**
     * A node's parent folder, when present, wins over its sorted-node form; nodes that are neither
     * have no children.
     */
    protected final Collection getChildren(ProjectTreeNode node) {
        ProjectFolder folder = node.getParentFolder();
        if (folder != null) {
            return folder.getNodes();
        }

        SortedProjectsNode list = node.asSortedNode();
        if (list != null) {
            return list.getNodes();
        }

        return Collections.emptySet();
    }

    /**
     * Checked in the order project node, parent folder, sorted root; a node matching none is
     * skipped without a call.
     */
    protected final void visit(ProjectTreeNode node) {
        ProjectNodeEntry item = node.asProjectNode();
        if (item != null) {
            this.visitItem(item);
        } else {
            ProjectFolder folder = node.getParentFolder();
            if (folder != null) {
                visitFolder(folder);
            } else {
                SortedProjectsNode list = node.asSortedNode();
                if (list != null) {
                    visitRoot(list);
                }
            }
        }
    }

    protected void visitItem(ProjectNodeEntry unit) {
        // Override this method if appropriate.
    }

    protected void visitFolder(ProjectFolder folder) {
        // Override this method if appropriate.
    }

    protected void visitRoot(SortedProjectsNode list) {
        // Override this method if appropriate.
    }

    /**
     * The walker passes untyped nodes, so both bridges cast to ProjectTreeNode and throw
     * ClassCastException for any other type.
     */
    @Override
    protected Collection getChildren(Object node) {
        return getChildren((ProjectTreeNode) node);
    }

    @Override
    protected void visitNode(Object node) {
        visit((ProjectTreeNode) node);
    }
}
