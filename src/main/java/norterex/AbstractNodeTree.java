package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class of abstract node trees; extended by CommitListTree and RepositoryTree.
 * <p>
 * Shows a model of {@link TreeNode}s in an SWT tree. Items are made lazily: a collapsed node with
 * children gets one empty placeholder item, which is replaced by the real child items when the node
 * is expanded. The widget follows the model through the root's {@link TreeNodeListener}, and keeps
 * its own list of selected nodes, which the selection listeners are told about.
 */
public abstract class AbstractNodeTree implements Disposable, TreeMonitor {

    /**
     * Whether trees select the full width of a row; read once when the class loads.
     */
    static final boolean legacyMode = new ForceFullSelectionSetting().getValue();

    /**
     * The SWT tree. Item data holds the node an item shows; placeholder items have no data.
     */
    protected final Tree tree;

    /**
     * Read by subclasses when a node is expanded, e.g. to expand chains of single children too.
     */
    protected boolean expandOnSelect;

    private final Map<TreeNode, TreeItem> items = new HashMap<>();
    private final List<TreeNode> selection = new ArrayList<>();
    private final Set<TreeNode> dirtyNodes = new HashSet<>();
    private final List<SelectionListener3> selectionListeners = new ArrayList<>();
    private final List<NodeActivationListener> nodeListeners = new ArrayList<>();
    /**
     * Told, in order, of a left click on a hit of the tree, each a {@link HyperlinkListener}.
     */
    final List inputListeners = new ArrayList();
    private final TreeChangeListener modelListener = new TreeChangeListener(this);

    @Nullable
    private TreeNode root;
    private boolean rootVisible = true;
    @Nullable
    private NodeRenderer renderer;
    @Nullable
    private DoubleClickHandler doubleClickHandler;
    @Nullable
    private PopupMenuShower contextMenu;
    private int updateDepth;
    private boolean redrawOnSelect;
    private boolean hoverTracking;
    @Nullable
    private TreeNode hoverNode;

    /**
     * Width an item needs, or null to let SWT measure its text.
     */
    @Nullable
    protected abstract Integer getColumnWidth(@NotNull TreeNode node);

    /**
     * @param parent          holds the tree
     * @param singleSelection only one node can be selected at a time
     * @param checkboxes      items show a check box
     * @param preferredSize   size the tree asks for in a layout
     */
    protected AbstractNodeTree(@NotNull Composite parent, boolean singleSelection, boolean checkboxes, @NotNull Point preferredSize) {
        int style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (singleSelection ? SWT.SINGLE : SWT.MULTI);
        if (checkboxes) {
            style |= SWT.CHECK;
        }
        this.tree = new Tree(parent, style);
        Layouts.setPreferredSize(this.tree, preferredSize);
        this.tree.addListener(SWT.Expand, this::onExpand);
        this.tree.addListener(SWT.Collapse, this::onCollapse);
        this.tree.addListener(SWT.Selection, event -> this.updateSelection());
        this.tree.addListener(SWT.DefaultSelection, this::onDefaultSelection);
        this.tree.addListener(SWT.MeasureItem, this::onMeasureItem);
        this.tree.addListener(SWT.EraseItem, this::onEraseItem);
        this.tree.addListener(SWT.PaintItem, this::onPaintItem);
        this.tree.addListener(SWT.MouseMove, this::onMouseMove);
        this.tree.addListener(SWT.MenuDetect, this::onMenuDetect);
        this.tree.addListener(SWT.Dispose, event -> this.detachModel());
    }

    /**
     * Creates the renderer that labels, measures and explains the nodes of this tree, and sends it
     * the tree's events from now on.
     */
    @NotNull
    protected final NodeRenderer createNodeState(@NotNull NodeRendererFactory factory) {
        NodeRenderer nodeRenderer = factory.createRenderer(this);
        this.renderer = nodeRenderer;
        return nodeRenderer;
    }

    /**
     * Called when the outermost beginUpdate starts a batch of changes.
     */
    protected void beforeUpdate() {
    }

    /**
     * Called when the matching outermost endUpdate ends the batch.
     */
    protected void afterUpdate() {
    }

    /**
     * Fills the item of an expanded node with the items of its children, unless that was done
     * before.
     */
    protected void expandItem(@NotNull TreeNode node, @NotNull TreeItem item) {
        if (!this.isPlaceholderParent(item)) {
            return;
        }
        for (TreeItem child : item.getItems()) {
            child.dispose();
        }
        List children = node.isGrouped();
        for (int i = 0; i < children.size(); i++) {
            this.createItem((TreeNode)children.get(i), item, i);
        }
    }

    /**
     * What the tree shows at the point: the node of the item there, or null.
     */
    @Nullable
    protected Object hitTest(@NotNull Point position) {
        BlockSplit hit = this.getItemAt(position);
        return hit != null ? hit.getFirst() : null;
    }

    @NotNull
    public final Tree getTree() {
        return this.tree;
    }

    @NotNull
    public final Control getControl() {
        return this.tree;
    }

    @Override
    public final boolean isDisposed() {
        return this.tree.isDisposed();
    }

    @Nullable
    public final TreeNode getRoot() {
        return this.root;
    }

    /**
     * Shows another model. The selection is cleared and the renderer is told that the view
     * changed.
     */
    public final void setRoot(@Nullable TreeNode newRoot) {
        this.detachModel();
        this.root = newRoot;
        if (newRoot != null) {
            newRoot.addListener(this.modelListener);
        }
        this.rebuild();
        if (this.renderer != null) {
            this.renderer.onTreeChanged(this);
        }
    }

    public final boolean isRootVisible() {
        return this.rootVisible;
    }

    /**
     * An invisible root shows its children as the top level items.
     */
    public final void setRootVisible(boolean visible) {
        if (this.rootVisible == visible) {
            return;
        }
        this.rootVisible = visible;
        this.rebuild();
    }

    public final void setExpandOnSelect(boolean expandOnSelect) {
        this.expandOnSelect = expandOnSelect;
    }

    /**
     * With the flag set, every change of the selection redraws the whole tree, for renderers whose
     * labels depend on the selection.
     */
    public final void setRedrawOnSelect(boolean redrawOnSelect) {
        this.redrawOnSelect = redrawOnSelect;
    }

    /**
     * With hover tracking on, the node under the pointer is labelled as hovered.
     */
    public final void setHoverState(boolean tracking) {
        if (this.hoverTracking == tracking) {
            return;
        }
        this.hoverTracking = tracking;
        if (!tracking) {
            this.setHoverNode(null);
        }
    }

    public final boolean isEnabled() {
        return this.tree.isEnabled();
    }

    public final void setEnabled(boolean enabled) {
        this.tree.setEnabled(enabled);
    }

    public final void requestFocus() {
        this.tree.setFocus();
    }

    public final void setRedraw(boolean redraw) {
        this.tree.setRedraw(redraw);
    }

    /**
     * Starts a batch of model changes. Batches nest; labels of changed nodes are updated when the
     * outermost batch ends.
     */
    public final void beginUpdate() {
        if (this.updateDepth++ == 0) {
            this.beforeUpdate();
        }
    }

    public final void endUpdate() {
        Assertions.check(this.updateDepth > 0);
        if (--this.updateDepth == 0) {
            this.afterUpdate();
            this.flushRefreshables();
        }
    }

    public final void addSelectionListener(@NotNull SelectionListener3 listener) {
        this.selectionListeners.add(listener);
    }

    /**
     * The listener is told when a node is expanded (activated) or collapsed (deactivated).
     */
    public final void addNodeListener(@NotNull NodeActivationListener listener) {
        this.nodeListeners.add(listener);
    }

    public final void removeNodeListener(@NotNull NodeActivationListener listener) {
        this.nodeListeners.remove(listener);
    }

    /**
     * The action runs when its key stroke is typed in the tree.
     */
    public final void addActionListener(@NotNull UiAction action) {
        ControlHelper.registerAction(action, this.tree);
    }

    /**
     * The listener is told of each left click on a hit of the tree. The first listener added makes
     * the tree show the hover cursor over hits.
     */
    public final void addInputListener(@NotNull HyperlinkListener listener) {
        if (this.inputListeners.isEmpty()) {
            InputEventForwarder forwarder = new InputEventForwarder(this);
            this.tree.addListener(SWT.MouseMove, forwarder);
            this.tree.addListener(SWT.MouseExit, forwarder);
            this.tree.addListener(SWT.MouseUp, forwarder);
        }
        this.inputListeners.add(listener);
    }

    /**
     * Runs on a double click or Return. When it returns false, the selected node is expanded or
     * collapsed instead.
     */
    public final void setDoubleClickHandler(@Nullable DoubleClickHandler handler) {
        this.doubleClickHandler = handler;
    }

    public final void setContextMenu(@Nullable PopupMenuShower shower) {
        this.contextMenu = shower;
    }

    public final void addDragSource(int operations, @NotNull Transfer[] transfers, @NotNull DragSourceListener listener) {
        DragSource dragSource = new DragSource(this.tree, operations);
        dragSource.setTransfer(transfers);
        dragSource.addDragListener(listener);
    }

    public final void addDropTarget(int operations, @NotNull Transfer[] transfers, @NotNull DropTargetListener listener) {
        DropTarget dropTarget = new DropTarget(this.tree, operations);
        dropTarget.setTransfer(transfers);
        dropTarget.addDropListener(listener);
    }

    /**
     * The selected nodes in the order of the tree.
     */
    @NotNull
    public final List<TreeNode> getSelectedNodes() {
        return Collections.unmodifiableList(new ArrayList<>(this.selection));
    }

    /**
     * Null unless exactly one node is selected.
     */
    @Nullable
    public final TreeNode getSingleSelection() {
        return this.selection.size() == 1 ? this.selection.get(0) : null;
    }

    @NotNull
    public final List<TreePath> getSelectedPaths() {
        List<TreePath> paths = new ArrayList<>(this.selection.size());
        for (TreeNode node : this.selection) {
            paths.add(node.getTreePath());
        }
        return paths;
    }

    public final boolean isSelected(@NotNull TreeNode node) {
        return this.selection.contains(node);
    }

    /**
     * Selects the node alone, expanding its ancestors; null clears the selection.
     */
    public final void setSelectedNode(@Nullable TreeNode node) {
        this.setSelectedNodes(node != null ? Collections.singletonList(node) : Collections.emptyList());
    }

    /**
     * Replaces the selection, expanding the ancestors of every node so it has an item.
     */
    public final void setSelectedNodes(@NotNull List nodes) {
        List<TreeItem> selectedItems = new ArrayList<>();
        for (Object node : nodes) {
            TreeItem item = this.ensureItem((TreeNode)node);
            if (item != null) {
                selectedItems.add(item);
            }
        }
        this.tree.setSelection(selectedItems.toArray(new TreeItem[0]));
        this.updateSelection();
    }

    /**
     * Takes the selection over from the widget, which changes it without telling the model when
     * it is changed programmatically, and tells the listeners if it differs.
     */
    public final void updateSelection() {
        List<TreeNode> nodes = new ArrayList<>();
        for (TreeItem item : this.tree.getSelection()) {
            TreeNode node = this.getNode(item);
            if (node != null) {
                nodes.add(node);
            }
        }
        if (nodes.equals(this.selection)) {
            return;
        }
        this.selection.clear();
        this.selection.addAll(nodes);
        if (this.renderer != null) {
            for (TreeItem item : this.tree.getSelection()) {
                TreeNode node = this.getNode(item);
                if (node != null) {
                    this.renderer.updateItem(node, item);
                }
            }
        }
        if (this.redrawOnSelect) {
            this.tree.redraw();
        }
        for (SelectionListener3 listener : new ArrayList<>(this.selectionListeners)) {
            listener.selectionChanged();
        }
    }

    /**
     * Expands the ancestors of the node and scrolls its item into view.
     */
    public final void revealNode(@NotNull TreeNode node) {
        TreeItem item = this.ensureItem(node);
        if (item != null) {
            this.tree.showItem(item);
        }
    }

    /**
     * Expands or collapses the node and tells the node listeners.
     */
    public final void setExpanded(@NotNull TreeNode node, boolean expanded) {
        this.setExpandedItem(node, expanded);
        if (expanded) {
            this.fireNodeExpanded(node);
        } else {
            this.fireNodeCollapsed(node);
        }
    }

    /**
     * Expands or collapses the node's item, making the items of its ancestors first. Nothing tells
     * the node listeners.
     */
    protected final void setExpandedItem(@NotNull TreeNode node, boolean expanded) {
        TreeItem item = expanded ? this.ensureItem(node) : this.items.get(node);
        if (item == null) {
            return;
        }
        if (expanded) {
            this.expandItem(node, item);
        }
        item.setExpanded(expanded);
    }

    protected final void fireNodeExpanded(@NotNull TreeNode node) {
        for (NodeActivationListener listener : new ArrayList<>(this.nodeListeners)) {
            listener.nodeActivated(node);
        }
    }

    private void fireNodeCollapsed(@NotNull TreeNode node) {
        for (NodeActivationListener listener : new ArrayList<>(this.nodeListeners)) {
            listener.nodeDeactivated(node);
        }
    }

    public final void expandSelected() {
        for (TreeNode node : new ArrayList<>(this.selection)) {
            if (node.getChildCount() > 0) {
                this.setExpanded(node, true);
            }
        }
    }

    /**
     * Expands every node of the tree that has children, or collapses every expanded one.
     */
    public static void setAllExpanded(@NotNull AbstractNodeTree tree, boolean expanded) {
        if (!expanded) {
            tree.collapseAll();
            return;
        }
        for (TreeNode node : tree.getAllNodes()) {
            if (node.getChildCount() > 0) {
                tree.setExpanded(node, true);
            }
        }
    }

    /**
     * Collapses every expanded item.
     */
    public final void collapseAll() {
        for (Map.Entry<TreeNode, TreeItem> entry : new ArrayList<>(this.items.entrySet())) {
            TreeItem item = entry.getValue();
            if (!item.isDisposed() && item.getExpanded()) {
                item.setExpanded(false);
                this.fireNodeCollapsed(entry.getKey());
            }
        }
    }

    /**
     * The node's descendants in pre-order; without the flag only its children.
     */
    @NotNull
    public final List<TreeNode> getChildren(@NotNull TreeNode node, boolean recursive) {
        List<TreeNode> result = new ArrayList<>();
        this.collectChildren(node, recursive, result);
        return result;
    }

    /**
     * Every node shown by the tree, in pre-order, the root only when it is visible.
     */
    @NotNull
    public final List<TreeNode> getAllNodes() {
        List<TreeNode> result = new ArrayList<>();
        if (this.root == null) {
            return result;
        }
        if (this.rootVisible) {
            result.add(this.root);
        }
        this.collectChildren(this.root, true, result);
        return result;
    }

    @Nullable
    public final TreeNode getNode(@NotNull TreeItem item) {
        return (TreeNode)item.getData();
    }

    /**
     * The bounds of the node's item, or an empty rectangle while it has none.
     */
    @NotNull
    public final Rectangle getBounds(@NotNull TreeNode node) {
        TreeItem item = this.items.get(node);
        if (item == null || item.isDisposed()) {
            return new Rectangle(0, 0, 0, 0);
        }
        return item.getBounds();
    }

    /**
     * The node and the item bounds at the point, or null off every item.
     */
    @Nullable
    public final BlockSplit getItemAt(@NotNull Point point) {
        TreeItem item = this.tree.getItem(point);
        if (item == null) {
            return null;
        }
        return new BlockSplit(this.getNode(item), item.getBounds());
    }

    /**
     * Updates the labels of all items.
     */
    public final void updateItems() {
        for (Map.Entry<TreeNode, TreeItem> entry : this.items.entrySet()) {
            this.updateLabel(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Called by the model listener after a child was inserted into the model.
     */
    final void createItemAt(@NotNull TreeNode node, int position) {
        TreeNode parent = node.getIndex();
        if (parent == null) {
            return;
        }
        if (parent == this.root && !this.rootVisible) {
            this.createItem(node, null, position);
            return;
        }
        TreeItem parentItem = this.items.get(parent);
        if (parentItem == null) {
            return;
        }
        if (this.isPlaceholderParent(parentItem)) {
            return;
        }
        if (parentItem.getItemCount() == 0 && !parentItem.getExpanded()) {
            // The first child of a collapsed node only needs the placeholder.
            new TreeItem(parentItem, SWT.NONE);
            return;
        }
        this.createItem(node, parentItem, position);
    }

    /**
     * Called by the model listener after a child was removed from its parent.
     */
    final void removeNode(@NotNull TreeNode parent, @NotNull TreeNode child) {
        TreeItem item = this.items.get(child);
        if (item != null) {
            this.forgetItems(item);
            item.dispose();
        }
        if (this.selection.removeAll(this.getChildren(child, true)) | this.selection.remove(child)) {
            for (SelectionListener3 listener : new ArrayList<>(this.selectionListeners)) {
                listener.selectionChanged();
            }
        }
        TreeItem parentItem = this.items.get(parent);
        if (parentItem != null && !parentItem.isDisposed() && parent.getChildCount() == 0) {
            for (TreeItem rest : parentItem.getItems()) {
                rest.dispose();
            }
        }
    }

    /**
     * Called by the model listener when a node changed; its label is updated with the next flush.
     */
    final void redrawNode(@NotNull TreeNode node) {
        this.dirtyNodes.add(node);
    }

    /**
     * Updates the labels of changed nodes, unless a batch of changes is still running.
     */
    final void flushRefreshables() {
        if (this.updateDepth > 0 || this.dirtyNodes.isEmpty()) {
            return;
        }
        for (TreeNode node : this.dirtyNodes) {
            TreeItem item = this.items.get(node);
            if (item != null && !item.isDisposed()) {
                this.updateLabel(node, item);
            }
        }
        this.dirtyNodes.clear();
    }

    private void rebuild() {
        this.tree.setRedraw(false);
        try {
            this.tree.removeAll();
            this.items.clear();
            this.dirtyNodes.clear();
            boolean hadSelection = !this.selection.isEmpty();
            this.selection.clear();
            if (this.root != null) {
                if (this.rootVisible) {
                    this.createItem(this.root, null, 0);
                } else {
                    List children = this.root.isGrouped();
                    for (int i = 0; i < children.size(); i++) {
                        this.createItem((TreeNode)children.get(i), null, i);
                    }
                }
            }
            if (hadSelection) {
                for (SelectionListener3 listener : new ArrayList<>(this.selectionListeners)) {
                    listener.selectionChanged();
                }
            }
        } finally {
            this.tree.setRedraw(true);
        }
    }

    private void detachModel() {
        if (this.root != null) {
            this.root.removeListener(this.modelListener);
        }
    }

    @NotNull
    private TreeItem createItem(@NotNull TreeNode node, @Nullable TreeItem parentItem, int index) {
        TreeItem item;
        if (parentItem == null) {
            item = new TreeItem(this.tree, SWT.NONE, Math.min(index, this.tree.getItemCount()));
        } else {
            item = new TreeItem(parentItem, SWT.NONE, Math.min(index, parentItem.getItemCount()));
        }
        item.setData(node);
        this.items.put(node, item);
        this.updateLabel(node, item);
        if (node.getChildCount() > 0) {
            // Placeholder, replaced by the child items when the node is expanded.
            new TreeItem(item, SWT.NONE);
        }
        return item;
    }

    private boolean isPlaceholderParent(@NotNull TreeItem item) {
        TreeItem[] children = item.getItems();
        return children.length == 1 && children[0].getData() == null;
    }

    private void forgetItems(@NotNull TreeItem item) {
        Object node = item.getData();
        if (node != null) {
            this.items.remove(node);
            this.dirtyNodes.remove(node);
        }
        for (TreeItem child : item.getItems()) {
            this.forgetItems(child);
        }
    }

    /**
     * Returns the node's item, filling the items of its collapsed ancestors first; null for a node
     * outside the shown model or for an invisible root.
     */
    @Nullable
    private TreeItem ensureItem(@NotNull TreeNode node) {
        TreeItem item = this.items.get(node);
        if (item != null) {
            return item;
        }
        if (this.root == null || (node != this.root && !node.isDescendantOf(this.root))) {
            return null;
        }
        for (Object ancestor : node.refreshEnabled()) {
            TreeItem ancestorItem = this.items.get((TreeNode)ancestor);
            if (ancestorItem != null) {
                this.expandItem((TreeNode)ancestor, ancestorItem);
                ancestorItem.setExpanded(true);
            }
        }
        return this.items.get(node);
    }

    private void collectChildren(@NotNull TreeNode node, boolean recursive, @NotNull List<TreeNode> result) {
        for (Iterator it = node.isGrouped().iterator(); it.hasNext(); ) {
            TreeNode child = (TreeNode)it.next();
            result.add(child);
            if (recursive) {
                this.collectChildren(child, true, result);
            }
        }
    }

    private void updateLabel(@NotNull TreeNode node, @NotNull TreeItem item) {
        boolean hover = node == this.hoverNode;
        item.setText(this.renderer != null ? this.renderer.labelFor(node, hover) : String.valueOf(node));
    }

    private void setHoverNode(@Nullable TreeNode node) {
        if (node == this.hoverNode) {
            return;
        }
        TreeNode old = this.hoverNode;
        this.hoverNode = node;
        if (old != null && this.items.containsKey(old)) {
            this.updateLabel(old, this.items.get(old));
        }
        if (node != null && this.items.containsKey(node)) {
            this.updateLabel(node, this.items.get(node));
        }
    }

    private void onExpand(@NotNull Event event) {
        TreeItem item = (TreeItem)event.item;
        TreeNode node = this.getNode(item);
        if (node != null) {
            this.expandItem(node, item);
            this.fireNodeExpanded(node);
        }
    }

    private void onCollapse(@NotNull Event event) {
        TreeNode node = this.getNode((TreeItem)event.item);
        if (node != null) {
            this.fireNodeCollapsed(node);
        }
    }

    private void onDefaultSelection(@NotNull Event event) {
        this.updateSelection();
        if (this.doubleClickHandler != null && this.doubleClickHandler.doubleClick()) {
            return;
        }
        TreeNode node = this.getSingleSelection();
        if (node != null && node.getChildCount() > 0) {
            TreeItem item = this.items.get(node);
            this.setExpanded(node, item == null || !item.getExpanded());
        }
    }

    private void onMeasureItem(@NotNull Event event) {
        TreeNode node = this.getNode((TreeItem)event.item);
        if (node == null) {
            return;
        }
        if (this.renderer != null) {
            this.renderer.measureItem(node, event);
        }
        Integer width = this.getColumnWidth(node);
        if (width != null) {
            event.width = width;
        }
    }

    /**
     * The renderer paints the whole label, so the item's plain text (kept for keyboard search) is
     * not drawn a second time underneath.
     */
    private void onEraseItem(@NotNull Event event) {
        if (this.renderer != null) {
            event.detail &= ~SWT.FOREGROUND;
        }
    }

    private void onPaintItem(@NotNull Event event) {
        if (this.renderer == null) {
            return;
        }
        TreeNode node = this.getNode((TreeItem)event.item);
        if (node == null) {
            return;
        }
        this.renderer.paintItem(node, event);
    }

    private void onMouseMove(@NotNull Event event) {
        if (!this.hoverTracking) {
            return;
        }
        TreeItem item = this.tree.getItem(new Point(event.x, event.y));
        this.setHoverNode(item != null ? this.getNode(item) : null);
    }

    private void onMenuDetect(@NotNull Event event) {
        if (this.contextMenu == null) {
            return;
        }
        event.doit = false;
        PopupMenus.showPopupMenu(this.contextMenu, new Point(event.x, event.y), this.tree.getShell());
    }
}
