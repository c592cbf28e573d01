/*
 * An abstract SWT tree view of a repository hierarchy whose node model starts at rootNode, built
 * from the ClientContext and kept current by a RepositoryTreeListener. createControl must run
 * before the methods that use the widget, since it creates treeWidget and the ThrottledRunner
 * updateQueue. Root changes are never applied directly: updateSelection, reload and
 * selectAndUpdate queue a call to the subclass hook setRootNode, and methods that read the
 * selection flush that queue first. Opening and closing repositories keeps openNodes, the pinned
 * state in ClientContext and the FileHandler store in step, with subclasses told through
 * onNodeOpened and onNodeClosed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryTreeView
        implements Disposable, StateOwner {

    private static final Logger2 Logger = LoggerFactory.getLogger("norterex.repositoryTreeTable");

    /**
     * Sort mode given to every tooltip handler made by createAdapter.
     */
    private static SortMode defaultSort = SortMode.ON;

    final ClientContext repoManager;
    final RepositoryTreeNode rootNode;
    /**
     * Maps each open Repository to its RepositoryTreeNode. openRepositories throws if a repository is
     * already open at a different node, so each repository has exactly one node here.
     */
    final Map openNodes = new HashMap();

    private final FileHandler repoStateStore;
    private final FileStatusSource repoModel;
    private final ViewTarget repoFilter;
    private final ChildLister itemHandler;
    private final TooltipProvider nodeProvider;
    private final RepositoryStoreListener modelListener;
    /**
     * Registered on repoModel in createControl and removed in closeAll.
     */
    private final Callback5 repoListener = new AsyncTreeRefreshTask(this);
    /**
     * Null until createControl runs; isDisposed allows for that, but methods that use the widget
     * need createControl to have run.
     */
    CommitListTree treeWidget;
    /**
     * Every root change is submitted here; created in createControl.
     */
    private ThrottledRunner updateQueue;
    private boolean expandOnOpen = true;
    private SortOrder sortOrder = SortOrder.AS_IS;
    /**
     * Cached root item, kept equal to the widget root by selectNode so that getSelectedItem can
     * answer off the SWT thread.
     */
    private ObjectValue selectedItem;
    /**
     * Set only by closeAll.
     */
    private boolean disposed;

    protected RepositoryTreeView(@NotNull RepositoryNodePainter nodeRenderer,
                                 ChildLister handler,
                                 @NotNull ClientContext repoManager,
                                 @NotNull FileHandler repoStateStore,
                                 @NotNull FileStatusSource repoModel,
                                 boolean showPaths,
                                 ViewTarget repoFilter) {
        this.repoManager = repoManager;
        this.repoStateStore = repoStateStore;
        this.repoModel = repoModel;
        this.repoFilter = repoFilter;
        this.nodeProvider = new TreeNodeAdapter3(this, nodeRenderer, showPaths);
        this.itemHandler = handler;
        modelListener = new RepositoryTreeListener(this);
        // Removed again in closeAll; until then every change in the context reaches the tree.
        repoManager.addListener(modelListener);
        rootNode = RepositoryTreeNode.build(repoManager);
    }

    @Override
    public final boolean isDisposed() {
        // Also true once the SWT tree itself is disposed; before createControl, only closeAll
        // makes this true.
        return disposed || treeWidget != null &&
                treeWidget.getTree().isDisposed();
    }

    public final void addStateListener(NodeActivationListener stateListener) {
        treeWidget.addNodeListener(stateListener);
    }

    public final void removeStateListener(NodeActivationListener stateListener) {
        treeWidget.removeNodeListener(stateListener);
    }

    @NotNull
    public final List getOpenObjects() {
        // Skips null nodes and nodes without a user object; order follows HashMap iteration, so it
        // is unspecified.
        List result = new ArrayList();
        Iterator iterator = openNodes.values().iterator();
        while (iterator.hasNext()) {
            RepositoryTreeNode node = (RepositoryTreeNode)iterator.next();
            if (node == null) continue;
            Object nodeData = node.getUserObject();
            if (nodeData == null) continue;
            result.add(nodeData);
        }
        return result;
    }

    @NotNull
    public final Set getAllChildObjects() {
        // Union over all open objects; a child reported by two open objects appears once.
        Set result = new HashSet();
        Iterator iterator = this.getOpenObjects().iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            result.addAll(this.getChildObjects(object));
        }
        return result;
    }

    public final void closeAll() {
        repoManager.removeListener(modelListener);
        // Unpins all open repositories at once and then forgets them, without calling onNodeClosed
        // or handleRemove as closeRepositories does.
        repoManager.setPinned(Collections.unmodifiableSet(openNodes.keySet()), repoFilter, false);
        openNodes.clear();
        repoModel.removeListener(repoListener);
        disposed = true;
    }

    public final void refresh() {
        updateSelection();
    }

    public final Set getVisibleObjects() {
        return getSelectedNodes();
    }

    public final void redrawTree() {
        treeWidget.requestFocus();
    }

    public final void onEvent(PopupMenuShower popupMenuShower) {
        dispatchEvent(popupMenuShower);
    }

    public final void applyFilter(@NotNull UiAction uiAction) {
        treeWidget.addActionListener(uiAction);
    }

    public final void selectMatching(@NotNull UiAction action, boolean performEvenIfMultiSelect) {
        // Runs the action for a single repository entry that is double-clicked
        treeWidget.setDoubleClickHandler(() -> {
            // Applies any queued root change so the selection read next belongs to the current
            // root.
            this.updateQueue.flush();
            ObjectValue selected = (ObjectValue)this.treeWidget.getSingleSelection();
            // The flag lifts only the no-children requirement; the node must still be a non-group
            // node and the action enabled, and the handler returns whether the action ran.
            if (selected != null && (performEvenIfMultiSelect || selected.getChildCount() <= 0)) {
                RepositoryTreeNode node = (RepositoryTreeNode)selected.getValueOrNull();
                if (node != null && node.asGroup() == null) {
                    if (!action.isEnabled()) {
                        return false;
                    }
                    action.activate(this.treeWidget.getTree());
                    return true;
                }
                return false;
            }
            return false;
        });
    }

    public final void reload() {
        // Queues a cleared root and then rootNode, in that order, then expands the groups whose
        // flag says expanded.
        selectAndUpdate(null);
        selectAndUpdate(rootNode);
        rebuildTree();
    }

    public final void flushUpdates() {
        updateQueue.flush();
    }

    public final void addSelectionListener(SelectionListener3 selectionListener) {
        treeWidget.addSelectionListener(selectionListener);
    }

    public final Set createControl(Composite composite) {
        this.treeWidget = CommitListTree.create(composite, false, new Point(100, 100), createAdapter(this.nodeProvider));
        // The root item is hidden, so top-level nodes show as the first level.
        this.treeWidget.setRootVisible(false);
        this.treeWidget.setExpandOnSelect(true);
        this.treeWidget.requestFocus();
        // All later root changes go through this runner, so it must exist before updateSelection
        // or getSelectedNodes is called.
        this.updateQueue = new ThrottledRunner(500, treeWidget.getTree());
        Tree tree = this.treeWidget.getTree();
        Themes.applyWarningStyle(tree);
        ThemeHelper.setSkinClass("directories", tree);
        this.setTreeFilter(new RepositoryNodeCollector(this));
        this.setTreeFilterNode(new RepositoryExpansionHandler(this));
        // Model events reach the tree only from here on; closeAll detaches this listener again.
        this.repoModel.addListener(this.repoListener);
        return Collections.singleton(this.getControl());
    }

    public final void addRepository(@NotNull RepositoryResolver resolverX) {
        new RepositoryDragHandler(this.repoManager, resolverX, this).register();
    }

    @NotNull
    public final Control getControl() {
        Control control = this.treeWidget.getControl();
        return control;
    }

    public final void layoutTree() {
        treeWidget.updateItems();
    }

    public final Set getOpenRepositories() {
        // A copy, so callers can change the result without touching openNodes.
        return new HashSet(openNodes.keySet());
    }

    public final Set getOpenNodes() {
        return new HashSet(openNodes.values());
    }

    /**
     * Makes exactly the given repositories open. Example: with {B, C} open, opening {A, B} closes
     * C, opens A and re-resolves B with B's current user object. Returns the repositories that are
     * not visible and whose data isMissing.
     */
    @NotNull
    public final Set openRepositories(@NotNull Set repositories) {
        Iterator iterator;
        Logger.info("open: " + repositories + "; already open: " + this.openNodes.keySet());
        // Repositories open now but not requested are closed first; the size check matters because
        // closeRepositories asserts a non-empty set.
        Set toClose = new HashSet(this.openNodes.keySet());
        toClose.removeAll(repositories);
        if (toClose.size() > 0) {
            this.closeRepositories(toClose);
        }
        Set hidden = new HashSet();
        Iterator<Repository> iterator2 = repositories.iterator();
        while (iterator2.hasNext()) {
            Repository repository = iterator2.next();
            RepositoryTreeNode node2 = this.findNodeFor(repository);
            RepositoryTreeNode oldNode = (RepositoryTreeNode)this.openNodes.get(repository);
            if (oldNode != null && oldNode != node2) {
                throw new RegistrationException("Repository " + repository + " open at different nodes");
            }
            this.openNodes.put(repository, node2);
            // resolve gets the old user object and may return it unchanged. Only a different
            // object, compared by identity, closes the old data, opens the new data and calls
            // handleAdd.
            Object oldNodeData = oldNode != null ? oldNode.getUserObject() : null;
            Object newNodeData = this.repoStateStore.resolve(repository.getAbsoluteDirectory(), oldNodeData);
            if (newNodeData != oldNodeData) {
                if (oldNodeData != null) {
                    this.onNodeClosed(oldNodeData);
                }
                this.onNodeOpened(newNodeData);
                node2.setUserObject(newNodeData);
                this.repoStateStore.handleAdd(newNodeData);
            }
            // Hidden repositories are remembered for the missing check at the end.
            if (repository.isVisible()) continue;
            hidden.add(repository);
        }
        // Pins the requested set; the ones closed above were unpinned by closeRepositories.
        this.repoManager.setPinned(repositories, this.repoFilter, true);
        HashSet repoGroups = new HashSet();
        Iterator<Repository> repositories2 = repositories.iterator();
        while (repositories2.hasNext()) {
            Repository repository = repositories2.next();
            // Each distinct parent group is expanded once, so open repositories sit under expanded
            // groups; top-level repositories need none.
            RepositoryGroup directory = this.repoManager.getParentGroup(repository);
            if (directory == null) continue;
            repoGroups.add(directory);
        }
        for (RepositoryGroup dir : (Set<RepositoryGroup>)repoGroups) {
            RepositoryTreeNode treeNode4 = this.findNodeFor(dir);
            this.addNode(treeNode4);
        }
        HashSet expanded = new HashSet();
        // After the closing step openNodes holds exactly the requested repositories, so each of
        // them gets handleUpdate, including ones whose data did not change.
        iterator = this.openNodes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            RepositoryTreeNode node = (RepositoryTreeNode)Assertions.checkNotNull(entry.getValue());
            Object nodeData = node.requireUserObject();
            Repository repository = node.asRepository();
            // A repository is returned only when it is hidden and isMissing reports its data. For
            // example, with A hidden and missing and B visible and missing, the result is {A}.
            if (this.isMissing(nodeData) && hidden.contains(repository)) {
                expanded.add(repository);
            }
            this.repoStateStore.handleUpdate(nodeData);
        }
        return expanded;
    }

    public final void closeRepositories(@NotNull Set repositories) {
        Iterator<Repository> iterator;
        // Must run on the SWT thread with a non-empty set of repositories that are all open; the
        // assertions enforce this.
        UiThread.checkSwtThread();
        Assertions.check(repositories.size() > 0);
        Logger.info("close " + repositories + "; already open: " + this.openNodes.keySet());
        Assertions.check(this.openNodes.keySet().containsAll(repositories));
        for (iterator = repositories.iterator(); iterator.hasNext();) {
            Repository repository = iterator.next();
            // Each node leaves openNodes before its data is closed, the node reset and the data
            // removed from the store.
            RepositoryTreeNode treeNode4 = (RepositoryTreeNode)this.openNodes.remove(repository);
            Object nodeData = treeNode4.requireUserObject();
            this.onNodeClosed(nodeData);
            treeNode4.reset();
            this.repoStateStore.handleRemove(nodeData);
        }
        // The root refresh is queued before the repositories are unpinned.
        this.updateSelection();
        this.repoManager.setPinned(repositories, this.repoFilter, false);
    }

    public final void removeItems(Set itemsToRemove) {
        HashSet nodesToRemove = new HashSet();
        for (RepositoryNode4 item : (Set<RepositoryNode4>)itemsToRemove) {
            // findNodeFor throws for an item missing from the tree, so one unknown item stops the
            // call before any selection change.
            nodesToRemove.add(this.findNodeFor(item));
        }
        this.removeNodes(nodesToRemove);
    }

    public final void redraw() {
        treeWidget.getTree().redraw();
    }

    public final Set getSelectedNodes() {
        // Pending root changes are applied first, so the selection reflects the current items.
        this.updateQueue.flush();
        List selectedItems = this.treeWidget.getSelectedNodes();
        if (selectedItems.isEmpty()) {
            // Immutable empty set when nothing is selected; otherwise a fresh HashSet of the nodes
            // behind the selected items.
            return Collections.emptySet();
        }
        HashSet result = new HashSet(selectedItems.size());
        for (ObjectValue item : (List<ObjectValue>)selectedItems) {
            result.add(item.getValueOrNull());
        }
        return result;
    }

    public void collectSelected(Set repositories, Set repoGroups) {
        // Adds into the caller's sets; a node that is neither repository nor group is skipped.
        Iterator iterator = this.getSelectedNodes().iterator();
        while (iterator.hasNext()) {
            RepositoryTreeNode node = (RepositoryTreeNode)iterator.next();
            Repository repository = node.asRepository();
            if (repository != null) {
                repositories.add(repository);
                continue;
            }
            RepositoryGroup dir = node.asGroup();
            if (dir == null) continue;
            repoGroups.add(dir);
        }
    }

    /**
     * The repositories and groups selected in the tree; the repositories open in the window are
     * the excluded ones, which Close takes and Open leaves.
     */
    @Override
    @NotNull
    public final RevisionSelection getRevisionSelection() {
        Set repositories = new HashSet();
        Set repoGroups = new HashSet();
        collectSelected(repositories, repoGroups);
        return new RevisionSelection(repositories, repoGroups, new HashSet(this.openNodes.keySet()));
    }

    public final AbstractNodeTree getTreeWidget() {
        return this.treeWidget;
    }

    @Nullable
    public final RepositoryTreeNode findNode(@NotNull TreeItem treeItem) {
        // Null when the widget has no node for the item, or the node holds no value.
        ObjectValue item = (ObjectValue)this.treeWidget.getNode(treeItem);
        if (item == null) {
            return null;
        }
        return (RepositoryTreeNode)item.getValueOrNull();
    }

    public final boolean hasSelection() {
        return this.treeWidget.isEnabled();
    }

    public final boolean hasFocus() {
        return this.treeWidget.isRootVisible();
    }

    @Nullable
    public final RepositoryTreeNode getSelectedNode() {
        // Unlike getSelectedItemNode, flushes queued root changes before reading the single
        // selection.
        this.updateQueue.flush();
        return this.getSelectedItemNode();
    }

    /**
     * Invoked through updateQueue with the node that should become the root, or null.
     */
    protected abstract void setRootNode(@Nullable RepositoryTreeNode node);

    /**
     * Called from openRepositories when a repository gets new data; paired with onNodeClosed for
     * the data it replaces.
     */
    protected abstract void onNodeOpened(Object nodeData);

    /**
     * Called when data is replaced in openRepositories or its repository is closed in
     * closeRepositories; closeAll does not call it.
     */
    protected abstract void onNodeClosed(Object nodeData);

    /**
     * Read by getAllChildObjects for each open object.
     */
    protected abstract Collection getChildObjects(Object nodeData);

    /**
     * Used by openRepositories to pick the hidden repositories it returns.
     */
    protected abstract boolean isMissing(Object nodeData);

    protected final void selectNode(@Nullable RepositoryTreeNode node) {
        if (node != null) {
            // The selected path is read before the root changes, so it can be restored afterwards.
            List expandedPath = this.getExpandedChildren();
            ObjectValue item = this.getSelectedItem();
            // The existing root item is reused and given the new node; only the first call creates
            // and installs one, which keeps selectedItem equal to the widget root.
            if (item != null) {
                item.setValue(node);
            } else {
                item = new ObjectValue(node);
                this.selectedItem = item;
                this.treeWidget.setRoot(item);
            }
            ListTreeAdapter adapter = new ListTreeAdapter(this.itemHandler);
            // Sorting is reapplied with a fresh adapter on each root change.
            TreeSorter.apply(this.treeWidget, adapter, this.sortOrder);
            this.restoreSelection(expandedPath);
            item.notifyRootChanged();
            // Notifies the root item and then each item that isGrouped returns.
            for (ObjectValue child : (List<ObjectValue>)item.isGrouped()) {
                child.notifyRootChanged();
            }
        } else {
            // Null clears both the cache and the widget root, after which updateEnabledState
            // leaves the widget disabled.
            this.selectedItem = null;
            this.treeWidget.setRoot(null);
        }
        this.updateEnabledState();
    }

    @Nullable
    public final RepositoryTreeNode findNodeByObject(@NotNull Object object) {
        // Matches by identity against each open node's user object; requireUserObject expects
        // every open node to hold data.
        Iterator iterator = this.openNodes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            RepositoryTreeNode node = (RepositoryTreeNode)entry.getValue();
            Object nodeData = node.requireUserObject();
            if (nodeData != object) continue;
            return node;
        }
        return null;
    }

    public final void updateSelection() {
        // The lambda reads the root value when it runs, not when submitted, and passes it, or
        // null, back to setRootNode.
        this.updateQueue.submit(() -> this.setRootNode(this.getSelectedValue()));
    }

    final void refreshWidget() {
        treeWidget.requestFocus();
    }

    @Nullable
    final RepositoryTreeNode getSelectedItemNode() {
        ObjectValue selected = (ObjectValue)this.treeWidget.getSingleSelection();
        if (selected == null) {
            return null;
        }
        return (RepositoryTreeNode)selected.getValueOrNull();
    }

    private boolean collectExpandable(RepositoryTreeNode parentNode, List result) {
        // Post-order walk: a group child is added when it is expanded or when any group below it
        // was added, and the return says whether anything was added. Example: root holding
        // collapsed G1, which holds expanded G2, gives [G2, G1], so G1 is expanded too and G2
        // becomes reachable.
        boolean childInsert = false;
        for (RepositoryTreeNode child : (List<RepositoryTreeNode>)parentNode.getChildren()) {
            RepositoryGroup dir = child.asGroup();
            if (dir == null) continue;
            if (this.collectExpandable(child, result) || dir.isExpanded()) {
                result.add(child);
                childInsert = true;
            }
        }
        return childInsert;
    }

    final void updateEnabledState() {
        UiThread.checkSwtThread();
        // Enabled only when a root item exists; an unchanged state is logged and not set again.
        boolean enabled = this.expandOnOpen && this.getSelectedItem() != null;
        boolean oldEnabled = this.treeWidget.isEnabled();
        if (oldEnabled == enabled) {
            Logger.debug("ignored");
            return;
        }
        this.treeWidget.setEnabled(enabled);
    }

    final void scrollToNode(RepositoryTreeNode treeNode4) {
        // Scrolls only, while revealNode below also selects; in both, a node without an item is
        // ignored.
        ObjectValue targetItem = this.findItem(treeNode4);
        if (targetItem == null) {
            return;
        }
        this.treeWidget.revealNode(targetItem);
    }

    public final void revealNode(RepositoryTreeNode treeNode4) {
        ObjectValue targetItem = this.findItem(treeNode4);
        if (targetItem == null) {
            return;
        }
        this.treeWidget.setSelectedNode(targetItem);
        this.treeWidget.revealNode(targetItem);
    }

    protected final void addNode(@NotNull RepositoryTreeNode node) {
        this.addNodes(Collections.singleton(node));
    }

    protected final void addNodes(@NotNull Collection itemsToAdd) {
        // Nodes without a widget item are dropped, and an empty result returns before redraw is
        // touched.
        List itemsToAdd2 = this.toItems(itemsToAdd);
        if (itemsToAdd2.isEmpty()) {
            return;
        }
        // Redraw is turned off for the batch and restored in finally, even when an expansion
        // throws.
        this.treeWidget.setRedraw(false);
        try {
            for (ObjectValue item : (List<ObjectValue>)itemsToAdd2) {
                this.treeWidget.setExpanded(item, true);
            }
        }
        finally {
            this.treeWidget.setRedraw(true);
        }
    }

    protected void setNodeExpanded(RepositoryTreeNode node, boolean expanded) {
        // Only groups carry the flag. Collapsing a group also clears the flag on every descendant
        // group, while expanding leaves descendants unchanged.
        RepositoryGroup dir = node.asGroup();
        if (dir != null) {
            dir.setExpanded(expanded);
            if (!expanded) {
                this.collapseChildren(node);
            }
        }
    }

    private void collapseChildren(RepositoryTreeNode node) {
        for (RepositoryTreeNode child : (List<RepositoryTreeNode>)node.getChildren()) {
            RepositoryGroup dir = child.asGroup();
            if (dir == null) continue;
            dir.setExpanded(false);
            this.collapseChildren(child);
        }
    }

    @Nullable
    private ObjectValue getSelectedItem() {
        // Off the SWT thread, the cached item is returned without touching the widget; on the SWT
        // thread, the widget root is read and checked against the cache.
        if (!UiThread.isSwtThread()) {
            return this.selectedItem;
        }
        ObjectValue item = (ObjectValue)this.treeWidget.getRoot();
        Assertions.check(this.selectedItem == item);
        return item;
    }

    @Nullable
    private RepositoryTreeNode getSelectedValue() {
        ObjectValue item = this.getSelectedItem();
        if (item == null) {
            return null;
        }
        return (RepositoryTreeNode)item.getValueOrNull();
    }

    private void selectAndUpdate(@Nullable RepositoryTreeNode selectedItem) {
        // Must be called on the SWT thread; the root change itself runs later through updateQueue.
        UiThread.checkSwtThread();
        this.updateQueue.submit(() -> this.setRootNode(selectedItem));
    }

    private void setTreeFilter(@NotNull TreeMatcher matcher) {
        ItemNavigator.create(this.treeWidget, matcher);
    }

    private void setTreeFilterNode(@NotNull NodeActivationListener nodeActivationListener) {
        this.treeWidget.addNodeListener(nodeActivationListener);
    }

    void removeNodes(@NotNull Collection theNodes) {
        // Sets the widget selection to the items of the given nodes, dropping nodes without an
        // item; a single item is scrolled into view first.
        List items = this.toItems(theNodes);
        if (items.size() == 1) {
            this.treeWidget.revealNode((TreeNode)items.get(0));
        }
        this.treeWidget.setSelectedNodes(items);
    }

    final Control getTreeControl() {
        return treeWidget.getTree();
    }

    private void dispatchEvent(PopupMenuShower popupMenuShower) {
        this.treeWidget.setContextMenu(popupMenuShower);
    }

    private void rebuildTree() {
        ArrayList list = new ArrayList();
        this.collectExpandable(this.rootNode, list);
        this.addNodes(list);
    }

    @NotNull
    RepositoryTreeNode findNodeFor(@NotNull RepositoryNode4 item) {
        // Breadth-first from rootNode, descending only into group children. A Repository is
        // matched by identity against asRepository; any other item must be a RepositoryGroup,
        // matched against asGroup. Throws RegistrationException when no node matches, so callers
        // never get null.
        LinkedList work = new LinkedList();
        work.add(this.rootNode);
        while (work.size() > 0) {
            RepositoryGroup group;
            RepositoryTreeNode currentNode = (RepositoryTreeNode)work.remove(0);
            List children = currentNode.getChildren();
            for (RepositoryTreeNode child : (List<RepositoryTreeNode>)children) {
                group = child.asGroup();
                if (item instanceof Repository) {
                    if (child.asRepository() == item) {
                        return child;
                    }
                } else {
                    Assertions.check(item instanceof RepositoryGroup);
                    if (group == item) {
                        return child;
                    }
                }
                if (group == null) continue;
                work.add(child);
            }
        }
        throw new RegistrationException("Item not found " + item);
    }

    private List toItems(Collection nodes) {
        ArrayList result = new ArrayList(nodes.size());
        for (RepositoryTreeNode node : (Collection<RepositoryTreeNode>)nodes) {
            ObjectValue selected = this.findItem(node);
            if (selected == null) continue;
            result.add(selected);
        }
        return result;
    }

    private void restoreSelection(@Nullable List path) {
        // Null means the selection was not exactly one path, and nothing is restored.
        if (path == null) {
            return;
        }
        // Walks from the deepest node upward and selects the first one that still has an item. For
        // a path root, G, R with R gone, G is selected. The selection is set only when it differs.
        int i = path.size() - 1;
        while (i >= 0) {
            RepositoryTreeNode node = (RepositoryTreeNode)path.get(i);
            ObjectValue item = this.findItem(node);
            if (item == null) {
                --i;
                continue;
            }
            if (this.treeWidget.getSingleSelection() != item) {
                this.treeWidget.setSelectedNode(item);
                return;
            }
            return;
        }
    }

    @Nullable
    private ObjectValue findItem(RepositoryTreeNode node) {
        // Requires a root item, then searches the whole item tree by node identity, so the cost
        // grows with the number of items.
        ObjectValue objectValue = Assertions.checkNotNull(this.getSelectedItem());
        TreeNodeIterator iterator = new TreeNodeIterator(objectValue);
        while (iterator.hasNext()) {
            ObjectValue item = (ObjectValue)iterator.next();
            if (item.getValueOrNull() != node) continue;
            return item;
        }
        return null;
    }

    @Nullable
    private List getExpandedChildren() {
        // Node values along the single selected path, root first, or null when zero or several
        // paths are selected.
        List selectedPaths = this.treeWidget.getSelectedPaths();
        if (selectedPaths.size() != 1) {
            return null;
        }
        TreePath path = (TreePath)selectedPaths.get(0);
        ArrayList list = new ArrayList();
        for (int i = 0; i < path.getSize(); ++i) {
            ObjectValue objectValue = (ObjectValue)path.getNode(i);
            list.add(objectValue.getValueOrNull());
        }
        return list;
    }

    @NotNull
    private static NodeRendererFactory createAdapter(@NotNull TooltipProvider provider) {
        // Every handler takes the shared static defaultSort.
        TreeTableTooltipHandler handler = new TreeTableTooltipHandler(provider, defaultSort);
        return handler;
    }
}
