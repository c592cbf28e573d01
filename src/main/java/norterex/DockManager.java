/*
 * Keeps a set of named dockable controls and a DockLayout model, and rebuilds the whole SWT widget
 * tree from the model whenever the model changes. Controls are registered by name before the first
 * layout, and setLayout then requires the layout's keys to equal those names. Each change follows
 * the same order: layoutSashes copies the current sash sizes and selected tabs back into the
 * model, the model is edited, and applyLayout parks the controls in a hidden holder, disposes the
 * old composites, and builds new sash composites and tab folders from the model. When activeKey is
 * set, a single control is shown alone through a temporary one-item layout, and the stored layout
 * is kept so it can be restored.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockManager {
    private static final Logger2 LOG = LoggerFactory.getLogger("q.dockmanager");
    /**
     * Registered DockControls keyed by item name; the keys are unique single words.
     */
    final Map controls;
    private final List listeners;
    /**
     * Maps each built composite to the layout node it displays. It is rebuilt on every applyLayout
     * and read by dropItem to find the target group.
     */
    private final Map controlToKey;
    final TabDragController dispatcher;
    private final SashComposite rootComposite;
    private final Composite hiddenHolder;
    /**
     * Set at most once, through setLayoutListener.
     */
    DockLayoutListener layoutListener;
    private DockLayout layout;
    /**
     * Name of the maximized item, or null while the stored layout is shown.
     */
    String activeKey;
    /**
     * Tallest default companion height, or 0 when no control has a companion; new folders use it
     * as their minimum tab width.
     */
    int maxHeaderHeight;

    public DockManager(@NotNull Composite parent) {
        this.controls = new HashMap();
        this.listeners = new ArrayList();
        this.controlToKey = new HashMap();
        this.rootComposite = this.newSashComposite(false, parent);
        this.dispatcher = new TabDragController(this);
        // Invisible parking composite for controls that are not in a folder. It is a child of the
        // root, so disposeChildren must skip it.
        this.hiddenHolder = new Composite(this.rootComposite, 0);
        this.hiddenHolder.setVisible(false);
        this.hiddenHolder.setData("miratra.border", Boolean.TRUE);
    }

    public Composite getComposite() {
        return this.rootComposite;
    }

    @NotNull
    public DockLayout getLayout() {
        return this.layout;
    }

    /**
     * The header height is measured only for the first layout, once every control is registered.
     * Passing the layout that is already current causes no rebuild.
     */
    public void setLayout(@NotNull DockLayout layout) {
        Assertions.check(this.layoutMatchesControls(layout));
        if (this.layout != layout) {
            if (this.layout == null) {
                this.updateHeaderHeight();
            }

            this.layout = layout;
            this.relayout();
        }
    }

    /**
     * Only allowed before any layout is set, because a layout must match the registered names.
     */
    public void registerControl(@NotNull OptionItem item) {
        Assertions.check(this.layout == null);
        String name = item.getName();
        Assertions.check(LayoutParser.isSingleWord(name));
        Assertions.check(!this.controls.containsKey(name));
        item.setState(this);
        this.controls.put(name, new DockControl(this, item, this.hiddenHolder));
    }

    /**
     * Example: a layout naming a and b, checked against registered a, b and c, gives false.
     */
    public boolean layoutMatchesControls(@Nullable DockLayout layout) {
        if (layout == null) {
            return false;
        } else {
            Set keys = new HashSet();
            layout.collectKeys(keys);
            return keys.equals(this.controls.keySet());
        }
    }

    /**
     * Copies the current widget sizes and selected tabs into the layout model so that a rebuild
     * keeps them.
     */
    public void detachActive() {
        if (this.layout != null) {
            this.layoutSashes(this.rootComposite, null);
        }
    }

    public boolean isVisible(String key) {
        return this.itemFor(key).isVisible();
    }

    public void setVisible(boolean visible, String key) {
        DockControl dockControl = (DockControl) Assertions.checkNotNull(this.controls.get(key));
        // Showing is always allowed, but hiding only for available items. A request that matches
        // the current state does nothing.
        if (visible || dockControl.dockable.isAvailable()) {
            LayoutItem layoutItem = Assertions.checkNotNull(dockControl.item);
            if (layoutItem.isVisible() != visible) {
                this.detachActive();
                layoutItem.setVisible(visible);
                this.relayout();
            }
        }
    }

    public void addListener(@NotNull LayoutListener listener) {
        Assertions.check(!this.listeners.contains(listener));
        this.listeners.add(listener);
    }

    public void setLayoutListener(@NotNull DockLayoutListener listener) {
        Assertions.check(this.layoutListener == null);
        this.layoutListener = listener;
    }

    public void hideFocusedKey() {
        String key = this.getFocusedKey();
        if (key != null) {
            this.hideKey(key);
        }
    }

    /**
     * If an item is maximized, asking for that same item returns false, and asking for a different
     * one switches the maximized item and returns true. Otherwise the item is selected in its
     * group, its control's detach runs, and the result says whether the selection changed.
     */
    public boolean activate(@NotNull String key) {
        if (this.activeKey != null) {
            if (Objects.equals(this.activeKey, key)) {
                return false;
            } else {
                this.setActiveKey(key);
                return true;
            }
        } else {
            boolean changed = this.selectKey(key);
            DockControl dockControl = (DockControl) this.controls.get(key);
            dockControl.detach();
            return changed;
        }
    }

    boolean hasActiveKey() {
        return this.activeKey != null;
    }

    public void toggleFocusedKey() {
        // Focus is read before any rebuild, because rebuilding reparents the focused control;
        // afterwards focus is given back if that control is still alive and visible.
        Control focus = this.rootComposite.getDisplay().getFocusControl();
        if (this.activeKey != null) {
            this.setActiveKey(null);
        } else {
            if (focus == null) {
                return;
            }

            String key = this.keyForControl(focus);
            if (key == null) {
                return;
            }

            this.setActiveKey(key);
        }

        if (focus != null && !focus.isDisposed() && focus.isVisible()) {
            focus.setFocus();
        }

    }

    /**
     * Returns false without rebuilding when the item is already visible and active in its group.
     * Otherwise sizes are saved, the item is shown and made active, and the layout is rebuilt.
     */
    public boolean selectKey(@NotNull String key) {
        LayoutItem item = this.itemFor(key);
        LayoutGroup group = item.getGroup();
        if (item.isVisible() && Objects.equals(key, group.getActiveKey())) {
            return false;
        } else {
            this.layoutSashes(this.rootComposite, null);
            item.setVisible(true);
            group.setActiveKey(key);
            this.relayout();
            return true;
        }
    }

    /**
     * Moves a dragged tab's item either into another tab folder or into a new group beside a
     * target folder, then normalizes and rebuilds. The sign of relativeSide picks before or after,
     * and a magnitude of 1 means a horizontal split; for example, -1 inserts before along a
     * horizontal layout, and 2 inserts after along a vertical one.
     */
    void dropItem(@NotNull TabCell source, @NotNull Composite dropTarget, @Nullable DockTabFolder relativeToTabFolder, int relativeSide) {
        LOG.info("dropping " + source + " to " + dropTarget + " relative to " + relativeToTabFolder + " " + relativeSide);
        LOG.info("current layout: " + LayoutParser.toText(this.layout));
        String sourceKey = this.keyForControl(source.getControl());
        if (sourceKey == null) {
            throw new RegistrationException("unexpected dragged item " + Debug.describe(source));
        } else if (dropTarget instanceof DockTabFolder) {
            Assertions.check(relativeToTabFolder == null);
            Assertions.check(relativeSide == 0);
            this.detachActive();
            LayoutItem sourceItem = LayoutParser.findItem(sourceKey, this.layout);
            Assertions.check(sourceItem.isVisible());
            sourceItem.getGroup().removeItem(sourceItem);
            // controlToKey holds nodes of this.layout itself, because linkComposite maps
            // composites to the original layout rather than to the copy the widgets were built
            // from.
            Node hostNode = (Node) this.controlToKey.get(dropTarget);
            Assertions.check(hostNode instanceof LayoutGroup);
            LayoutGroup hostGroup = (LayoutGroup) hostNode;
            hostGroup.addItem(sourceItem);
            hostGroup.setActiveKey(sourceKey);
        } else if (dropTarget instanceof SashComposite) {
            if (relativeToTabFolder == null) {
                throw new RegistrationException("expected relativeToTabFolder");
            } else {
                // The target folder's first tab identifies the visible item, and so the group,
                // that the new group is placed next to.
                String hostKey = this.keyForControl(relativeToTabFolder.getTab(0).getControl());
                if (hostKey == null) {
                    throw new RegistrationException("unexpected relativeToTabFolder " + relativeToTabFolder);
                } else {
                    boolean horizontal = Math.abs(relativeSide) == 1;
                    int index = relativeSide < 0 ? 0 : 1;
                    this.detachActive();
                    LayoutItem hostItem = LayoutParser.findItem(hostKey, this.layout);
                    Assertions.check(hostItem.isVisible());
                    LayoutGroup hostGroup = hostItem.getGroup();
                    LayoutItem sourceItem = LayoutParser.findItem(sourceKey, this.layout);
                    Assertions.check(sourceItem.isVisible());
                    sourceItem.getGroup().removeItem(sourceItem);
                    DockLayout parentLayout = hostGroup.getParent();
                    int childIndex = parentLayout.indexOfChild(hostGroup);
                    // When the parent's direction differs from the split direction, the host group
                    // is moved into a new nested layout at its old index, so the new group can sit
                    // beside it along the requested axis.
                    if (parentLayout.isHorizontal() != horizontal) {
                        parentLayout.addChild(hostGroup);
                        DockLayout newLayout = new DockLayout();
                        newLayout.addChild(hostGroup);
                        parentLayout.addChildAt(childIndex, newLayout);
                        LayoutGroup newGroup = new LayoutGroup();
                        newGroup.addItem(sourceItem);
                        newLayout.addChildAt(index, newGroup);
                    } else {
                        LayoutGroup newGroup = new LayoutGroup();
                        newGroup.addItem(sourceItem);
                        parentLayout.addChildAt(childIndex + index, newGroup);
                    }

                }
            }
        } else {
            throw new RegistrationException("unsupported composite " + dropTarget);
        }
        this.layout.normalize();
        LOG.info("new layout: " + LayoutParser.toText(this.layout));
        this.relayout();
    }

    /**
     * Maximizing builds and applies a one-item layout without replacing this.layout, so clearing
     * the key only has to rebuild from the stored layout. Sizes are saved first so that the
     * restored layout keeps them.
     */
    final void setActiveKey(@Nullable String key) {
        if (!Objects.equals(this.activeKey, key)) {
            if (key != null) {
                Assertions.checkNotNull(this.controls.get(key));
                this.detachActive();
                DockLayout newLayout = LayoutParser.newLayout();
                newLayout.addItem(key, 0, 0, true);
                this.applyLayout(newLayout);
                // Assigned only after applyLayout, so if the build throws, the previous key stays.
                this.activeKey = key;
            } else {
                this.activeKey = null;
                this.relayout();
            }

        }
    }

    final void hideKey(@NotNull String key) {
        this.setVisible(false, key);
        DpiUtil.focusIfNeeded(this.rootComposite);
    }

    /**
     * Sets maxHeaderHeight to the largest default companion height. For example, companions of 20
     * and 24 give 24, and no companions give 0. The shell is laid out again afterwards.
     */
    private void updateHeaderHeight() {
        this.maxHeaderHeight = 0;
        Iterator iterator = this.controls.values().iterator();

        while (iterator.hasNext()) {
            DockControl dockControl = (DockControl) iterator.next();
            if (dockControl.companion != null) {
                this.maxHeaderHeight = Math.max(this.maxHeaderHeight, Layouts.getSizeDefault(dockControl.companion).y);
            }
        }

        this.rootComposite.getShell().layout();
    }

    @Nullable
    private String getFocusedKey() {
        Control focusControl = this.rootComposite.getDisplay().getFocusControl();
        if (focusControl == null) {
            return null;
        } else {
            return this.keyForControl(focusControl);
        }
    }

    /**
     * Rebuilds from the stored layout, so a layout must already be set.
     */
    private void relayout() {
        this.applyLayout(this.layout);
    }

    /**
     * Any drag is cancelled first, because the folders it refers to are about to be disposed. The
     * layout's items are bound to their DockControls before building, so each control's item
     * points into this layout.
     */
    private void applyLayout(@NotNull DockLayout layout) {
        LOG.info("layout: " + LayoutParser.toText(layout));
        this.dispatcher.cancelDrag();
        // The composites are built from a normalized copy; linkComposite walks this layout beside
        // them, so it must have the same nesting.
        layout.normalize();
        layout.accept(new LayoutBindingListener(this));
        // Redraw is off during the rebuild and is restored in finally even if building throws.
        this.rootComposite.setRedraw(false);

        try {
            // Controls must leave the folders before disposeChildren, because disposing a
            // composite also disposes its children.
            this.reparentControls();
            this.disposeChildren();
            DockLayout layoutCopy = LayoutParser.copyLayout(layout);
            this.controlToKey.clear();
            Map keyMap = new HashMap();
            Map compositeMap = new HashMap();
            compositeMap.put(layoutCopy, this.rootComposite);
            // The visitor builds widgets from the copy but is given the original layout, so
            // linkComposite records nodes of the original.
            layoutCopy.accept(new LayoutBuildVisitor(this, keyMap, layout, compositeMap));
            this.rootComposite.layout(true, true);
        } finally {
            this.rootComposite.setRedraw(true);
        }

        this.notifyLayoutChanged();
    }

    /**
     * Walks up from the item's group and from its folder in step, mapping each composite to its
     * node. A composite that is already mapped must map to the same node, and the walk must end at
     * the root composite, so the widget nesting mirrors the layout nesting.
     */
    final void linkComposite(String key, Composite child, DockLayout rootLayout) {
        Node node = LayoutParser.findItem(key, rootLayout).getGroup();

        while (node != rootLayout) {
            Assertions.checkNotNull(node);
            Assertions.checkNotNull(child);
            Node existing = (Node) this.controlToKey.get(child);
            if (existing == null) {
                this.controlToKey.put(child, node);
            } else {
                Assertions.check(existing == node);
            }

            node = node.getParent();
            child = child.getParent();
        }

        Assertions.check(child == this.rootComposite);
    }

    private void reparentControls() {
        Iterator iterator = this.controls.values().iterator();

        while (iterator.hasNext()) {
            DockControl dockControl = (DockControl) iterator.next();
            dockControl.setParentComposite(this.hiddenHolder);
        }

    }

    private void disposeChildren() {
        Control[] children = this.rootComposite.getChildren();
        int count = children.length;

        for (int i = 0; i < count; ++i) {
            Control child = children[i];
            if (child != this.hiddenHolder) {
                child.dispose();
            }
        }

    }

    /**
     * Callers pass the layout's isHorizontal here; true gives style bit 256, which layoutSashes
     * reads back as horizontal.
     */
    SashComposite newSashComposite(boolean verticalSash, Composite parent) {
        return new SashComposite(parent, (verticalSash ? 256 : 512) | 0x10000);
    }

    /**
     * Recursively writes sizes into the layout items shown by each visible child. Under a
     * horizontal sash, an item gets the child's index as primary length and the sash height as
     * secondary length; under a vertical sash, width is primary and index is secondary. Each tab
     * folder's selected tab is also recorded as its group's active key. With ignore set, only that
     * child's items get sizes, but the recursion still covers every visible child.
     */
    private void layoutSashes(@NotNull SashComposite sash, @Nullable Control ignore) {
        sash.layoutChildren();
        Point size = sash.getSize();
        boolean horizontal = (sash.getOrientation() & 256) != 0;
        int tab = Math.max(0, horizontal ? size.y : size.x);
        Control[] children = sash.getChildren();
        int count = children.length;

        for (int i = 0; i < count; ++i) {
            Control child = children[i];
            if (child.getVisible()) {
                if (ignore == null || child == ignore) {
                    Set items = this.dockedItemsOf(child);
                    if (items.size() > 0) {
                        int index = sash.indexOfControl(child);
                        Iterator itemIterator = items.iterator();

                        while (itemIterator.hasNext()) {
                            LayoutItem item = (LayoutItem) itemIterator.next();
                            if (horizontal) {
                                item.setPrimaryLength(index);
                                item.setSecondaryLength(tab);
                            } else {
                                item.setPrimaryLength(tab);
                                item.setSecondaryLength(index);
                            }
                        }
                    }
                }

                if (child instanceof SashComposite) {
                    this.layoutSashes((SashComposite) child, ignore);
                } else if (child instanceof DockTabFolder) {
                    // A visible folder must have a selected tab, or checkNotNull fails.
                    DockControl dockControl = this.controlFor(Assertions.checkNotNull(((DockTabFolder) child).getSelectedTab()));
                    dockControl.item.getGroup().setActiveKey(dockControl.item.getName());
                }
            }
        }

    }

    @NotNull
    private LayoutItem itemFor(@NotNull String key) {
        return Assertions.checkNotNull(((DockControl) Assertions.checkNotNull(this.controls.get(key))).item);
    }

    /**
     * Linear scan over the controls, collecting the items whose controls are hosted by this
     * folder. Non-folders and empty folders give an empty set.
     */
    @NotNull
    private Set dockedItemsOf(@NotNull Control tabFolder) {
        if (!(tabFolder instanceof DockTabFolder)) {
            return Collections.emptySet();
        } else {
            Set result = null;
            Iterator iterator = this.controls.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                DockControl dockControl = (DockControl) entry.getValue();
                if (dockControl.hostItem != null && dockControl.getHost() == tabFolder) {
                    if (result == null) {
                        result = new HashSet();
                    }

                    result.add(dockControl.item);
                }
            }

            return result != null ? Collections.unmodifiableSet(result) : Collections.emptySet();
        }
    }

    /**
     * Throws when no attached control owns the tab.
     */
    private DockControl controlFor(@NotNull TabCell item) {
        Iterator iterator = this.controls.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            DockControl dockControl = (DockControl) entry.getValue();
            if (dockControl.hostItem != null && dockControl.hostItem == item) {
                return dockControl;
            }
        }

        throw new RegistrationException("no dockControl for item " + item.getText());
    }

    final void notifyLayoutChanged() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            LayoutListener listener = (LayoutListener) iterator.next();
            listener.layoutChanged();
        }

    }

    /**
     * Walks up from the control through its parents until one is a wrapper or a companion, so a
     * widget nested anywhere inside a dockable resolves to that dockable's key; returns null when
     * none matches. The map is rebuilt on every call.
     */
    @Nullable
    private String keyForControl(@NotNull Control child) {
        Map map = this.buildControlKeyMap();

        for (Control control = child; control != null; control = control.getParent()) {
            String key = (String) map.get(control);
            if (key != null) {
                return key;
            }
        }

        return null;
    }

    private Map buildControlKeyMap() {
        Map map = new HashMap();
        Iterator iterator = this.controls.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            DockControl dockControl = (DockControl) entry.getValue();
            map.put(dockControl.wrapper, key);
            if (dockControl.companion != null) {
                map.put(dockControl.companion, key);
            }
        }

        return map;
    }
}
