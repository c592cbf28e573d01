/*
 * Wraps one registered OptionItem as dockable widgets: the constructor builds a wrapper composite
 * around the item's control, plus an optional companion control, and parks both in the manager's
 * hidden holder. When a layout is built, attachTo moves both into a DockTabFolder as one tab and
 * routes that tab's events back to the DockManager. Before the folders are disposed,
 * setParentComposite moves the widgets back out. The host and hostItem fields are set only between
 * those two calls, or until the host folder is disposed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

final class DockControl {
    final OptionItem dockable;
    final Control wrapper;
    final Control companion;
    public LayoutItem item;
    private DockTabFolder host;
    TabCell hostItem;
    final DockManager manager;

    DockControl(DockManager manager, @NotNull OptionItem dockable, @NotNull Composite hiddenHolder) {
        this.manager = manager;
        this.dockable = dockable;
        Composite wrapper = new Composite(hiddenHolder, 262144);
        // The wrapper takes the holder's "miratra.border" data value, which DockManager sets to
        // TRUE.
        wrapper.setData("miratra.border", hiddenHolder.getData("miratra.border"));
        Control wrapped = dockable.createControl(wrapper);
        GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(wrapper);
        layoutHelper.addColumnGrow();
        layoutHelper.addRowScaled();
        layoutHelper.place(wrapped, 0, 0);
        this.wrapper = wrapper;
        Control companion = dockable.createExtraControl(hiddenHolder);
        // onInit runs only after both the wrapped control and the companion exist.
        dockable.onInit();
        this.companion = companion;
    }

    @Override
    public String toString() {
        return this.dockable.getName();
    }

    /**
     * Parent changes are skipped when the parent already matches. Clearing host and hostItem
     * afterwards is what lets the next attachTo pass its host == null check.
     */
    public void setParentComposite(Composite parent) {
        if (this.wrapper.getParent() != parent) {
            this.wrapper.setParent(parent);
        }

        if (this.companion != null && this.companion.getParent() != parent) {
            this.companion.setParent(parent);
        }

        this.hostItem = null;
        this.host = null;
    }

    public void attachTo(@NotNull DockTabFolder newFolder, boolean requestFocus) {
        // A control can sit in only one folder at a time, so setParentComposite or the folder's
        // dispose must have cleared host first.
        Assertions.check(this.host == null);
        this.host = newFolder;
        this.wrapper.setParent(newFolder);
        if (this.companion != null) {
            this.companion.setParent(newFolder);
        }

        this.hostItem = newFolder.addTab(this.dockable.getLabel(), this.wrapper, this.companion, !this.dockable.isExpandable(), this.dockable.isAvailable());
        if (requestFocus) {
            newFolder.setSelectedTab(this.hostItem);
        }

        TabCell tab = this.hostItem;
        // One listener handles all three event types and reacts only when event.data is this
        // control's own tab, because other controls' tabs live in the same folder and fire on the
        // same listeners.
        Listener listener = event -> {
            if (event.data == tab) {
                if (event.type == 13) {
                    newFolder.setSelectedTab(this.hostItem);
                    this.item.getGroup().setActiveKey(this.item.getName());
                    this.manager.notifyLayoutChanged();
                } else if (event.type == 14) {
                    this.manager.setActiveKey(this.manager.activeKey != null ? null : this.dockable.getName());
                } else if (event.type == 21) {
                    // Unavailable items ignore this event, which matches setVisible's refusal to
                    // hide them.
                    if (!this.dockable.isAvailable()) {
                        return;
                    }

                    this.manager.hideKey(this.dockable.getName());
                    if (this.manager.layoutListener != null) {
                        this.manager.layoutListener.onControlShown(this.dockable);
                    }
                }

            }
        };
        newFolder.addListener(13, listener);
        newFolder.addListener(21, listener);
        newFolder.addListener(14, listener);
        // The adapter is run once through both callbacks to sync the initial state, and only then
        // is it registered with the item.
        ChangeListener changeListener = new TabDockAdapter(this);
        changeListener.onChanged();
        changeListener.onVisibilityChanged();
        this.dockable.setListener(changeListener);
        // When the folder is disposed, the item drops the adapter and this control forgets its
        // host.
        newFolder.addListener(12, dispose -> {
            this.dockable.clearListener(changeListener);
            this.hostItem = null;
            this.host = null;
        });
    }

    @NotNull
    public Control getHost() {
        return this.host;
    }

    /**
     * Requires an attached control, because host is dereferenced.
     */
    public void detach() {
        this.host.setSelectedTab(this.hostItem);
        this.dockable.disposeControl(this.wrapper);
        this.refreshSelection();
    }

    /**
     * While the item is checked, the host folder is compact and carries the "selected" skin class;
     * otherwise the class is cleared by passing null.
     */
    final void refreshSelection() {
        this.host.setCompact(this.dockable.isChecked());
        ThemeHelper.setSkinClass(this.dockable.isChecked() ? "selected" : null, this.host);
    }
}
