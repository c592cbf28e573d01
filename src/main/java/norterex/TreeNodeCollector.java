/*
 * A tree matcher that matches nodes with a case-insensitive "contains" test on the labels given by
 * the browser's tree model adapter. The candidate nodes are all top-level nodes plus the lists
 * returned by isGrouped for group and text nodes, all added to the results through addUnique with
 * the shared seen set.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class TreeNodeCollector extends TreeMatcher {
    final BranchBrowser treeModel;

    TreeNodeCollector(BranchBrowser model) {
        treeModel = model;
    }

    @Override
    @NotNull
    protected MatcherFactory getFactory() {
        return new CaseInsensitiveFactory(ContainsMatcherFactory.containsFactory);
    }

    protected String toDisplayName(@NotNull GraphNode3 node) {
        return treeModel.treeModelAdapter.getLabel(node);
    }

    @Override
    protected void collectNodes(AbstractNodeTree tree, Set seen, List results) {
        // Raw cast: the tree's node list is treated as GraphNode3 without any check.
        List<GraphNode3> topLevel = (List) tree.getAllNodes();
        addUnique(topLevel, results, seen);
        // Children are only collected below group and text nodes
        for (GraphNode3 parent : topLevel) {
            Node3 type = parent.getItem();
            if (type instanceof GroupItem || type instanceof TextNode) {
                List<GraphNode3> children = parent.isGrouped();
                addUnique(children, results, seen);
            }
        }
    }

    @Override
    protected String extractText(@NotNull Object item) {
        return toDisplayName((GraphNode3) item);
    }
}
