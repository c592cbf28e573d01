/*
 * Keeps the repository tree in step with changes reported by the ClientContext it is registered
 * on. It works through the RepositoryTreeView it was built with. Each callback first changes the
 * node structure and then asks the view to queue a root refresh through updateSelection. When the
 * tree control has keyboard focus, it also selects the affected nodes through removeNodes, which
 * sets the widget selection. Parent nodes come from nodeFor, so a node is placed under its parent
 * group's node, or under the root when it has no group.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RepositoryTreeListener
        implements RepositoryStoreListener {

    final RepositoryTreeView view;

    RepositoryTreeListener(RepositoryTreeView repositoryTreeView) {
        this.view = repositoryTreeView;
    }

    @Override
    public void onMapChanged(@NotNull Map map) {
        List selected = this.view.treeWidget.getSelectedNodes();
        // Nothing selected, or exactly one selected node that holds a resource, allows the single
        // open repository to be revealed below.
        boolean triggerSelection = selected.size() == 0 || selected.size() == 1 && ((RepositoryTreeNode)((ObjectValue)selected.get(0)).requireValue()).getResource() != null;
        this.view.layoutTree();
        // With exactly one open repository, its node is selected and scrolled into view; with two
        // or more, nothing is revealed.
        if (this.view.openNodes.size() == 1 && triggerSelection) {
            Map.Entry entry = (Map.Entry)this.view.openNodes.entrySet().iterator().next();
            RepositoryTreeNode node = (RepositoryTreeNode)Assertions.checkNotNull(entry.getValue());
            this.view.revealNode(node);
        }
    }

    @Override
    public void onAdded(@NotNull RepositoryNode4 repositoryNode) {
        HashSet<RepositoryTreeNode> selection = new HashSet<RepositoryTreeNode>();
        // The previous selection is kept only when a group is added; for any other node the
        // selection becomes just the new node.
        if (repositoryNode instanceof RepositoryGroup) {
            selection.addAll(this.view.getSelectedNodes());
        }
        RepositoryTreeNode treeNode4 = this.nodeFor(repositoryNode).addResourceChild(repositoryNode);
        this.view.updateSelection();
        if (this.hasFocus()) {
            Iterator iterator = selection.iterator();
            while (iterator.hasNext()) {
                RepositoryTreeNode node = (RepositoryTreeNode)iterator.next();
                // Group nodes are dropped from the kept selection, so after a group is added only
                // non-group nodes plus the new node are selected.
                if (node.asGroup() == null) continue;
                iterator.remove();
            }
            selection.add(treeNode4);
            this.view.removeNodes(selection);
        }
    }

    @Override
    public void onRepositoryChanged(@NotNull Repository repository, boolean bl) {
        // A repository change is handled exactly like a removal, and the flag is ignored.
        this.onRemoved(repository);
    }

    @Override
    public void onRemoved(@NotNull RepositoryNode4 repositoryNode) {
        Set<RepositoryTreeNode> selection = this.view.getSelectedNodes();
        RepositoryTreeNode node = this.view.findNodeFor(repositoryNode);
        // The node is moved under the node of the parent group the context now reports.
        node.moveTo(this.nodeFor(repositoryNode));
        this.view.updateSelection();
        // Re-expands, in the widget, the moved node if it is an expanded group, and the expanded
        // groups beneath it.
        this.view.addNodes(this.collectExpandedGroups(node));
        if (selection.contains(node)) {
            this.view.removeNodes(selection);
        }
    }

    /**
     * Breadth-first walk that collects only expanded groups and descends only through them, so a
     * collapsed group ends its branch. With G expanded, its child H collapsed and H's child K
     * expanded, the result is {G}. A non-group start gives an empty set.
     */
    private Set collectExpandedGroups(RepositoryTreeNode initialNode) {
        HashSet<RepositoryTreeNode> selection = new HashSet<RepositoryTreeNode>();
        LinkedList<RepositoryTreeNode> nodes = new LinkedList<RepositoryTreeNode>();
        nodes.add(initialNode);
        RepositoryTreeNode node;
        while (nodes.size() > 0) {
            node = nodes.remove(0);
            RepositoryGroup directory = node.asGroup();
            if (directory == null || !directory.isExpanded()) continue;
            selection.add(node);
            nodes.addAll(node.getChildren());
        }
        return selection;
    }

    @Override
    public void onSetsChanged(@NotNull Set repositories, @NotNull Set dirs, @NotNull Set items) {
        RepositoryTreeNode node;
        Iterator iterator;
        HashSet<RepositoryTreeNode> selection = new HashSet<RepositoryTreeNode>();
        for (RepositoryNode4 repositoryNode : (Set<RepositoryNode4>)items) {
            node = this.view.findNodeFor(repositoryNode);
            node.moveTo(this.nodeFor(repositoryNode));
            selection.add(node);
        }
        for (Repository repository : (Set<Repository>)repositories) {
            // Open repositories are rejected here, but only after the items above have been moved,
            // so a throw leaves those moves in place.
            if (this.view.openNodes.get(repository) != null) {
                throw new RegistrationException("repository " + repository + " must be closed before removing");
            }
            this.view.findNodeFor(repository).detach();
        }
        iterator = dirs.iterator();
        while (iterator.hasNext()) {
            RepositoryGroup repositoryDir = (RepositoryGroup)iterator.next();
            this.view.findNodeFor(repositoryDir).detach();
        }
        // When no items moved, the current selection is reselected; getSelectedNodes flushes
        // pending root updates before reading it.
        if (selection.isEmpty()) {
            selection.addAll(this.view.getSelectedNodes());
        }
        this.view.updateSelection();
        if (this.hasFocus()) {
            this.view.removeNodes(selection);
        }
    }

    @NotNull
    private RepositoryTreeNode nodeFor(@NotNull RepositoryNode4 repositoryNode) {
        RepositoryGroup groupFor = this.view.repoManager.getParentGroup(repositoryNode);
        RepositoryTreeNode theNode = groupFor != null ? this.view.findNodeFor(groupFor) : this.view.rootNode;
        return theNode;
    }

    private boolean hasFocus() {
        return view.getTreeControl().isFocusControl();
    }
}
