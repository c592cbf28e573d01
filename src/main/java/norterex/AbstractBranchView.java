/*
 * Base for a branch view: it owns a BranchBrowser tree and a BranchManagerPresenter, and hands
 * most queries and updates straight to the tree. The constructor builds the tree, the presenter
 * and an unbound selection hub. createTab makes a BranchTab. That tab's createExtraControl sets
 * tabView, and its createControl calls back into createControl here, which builds the tree control
 * and binds the hub. init makes the context menu filler that apply later adds to the toolbar, so
 * init must run before apply or relayout. runAction does nothing until a tab exists.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for a support for branch views.
 */
public abstract class AbstractBranchView implements Disposable, ChangeNotice, RepoChangeEvent {
    /**
     * Source of the prefs, key bus and messages the tree uses; it is read in the constructor and
     * again in init.
     */
    private final BranchViewContext context;
    /**
     * Package-private because BranchTab reads it for its focus set.
     */
    final BranchBrowser tree;
    /**
     * Package-private because ReloadListener calls cancel on it.
     */
    final BranchManagerPresenter filter;
    private final SelectionHub listeners;
    /**
     * Null until createTab runs; runAction checks it, but DeferredRunnable uses it unchecked.
     */
    FocusGroupPanel tab;
    /**
     * Assigned from outside by BranchTab.createExtraControl; layoutWith needs it to be set.
     */
    ToolbarFactory tabView;
    /**
     * Menu filler built by init and handed to the toolbar by apply; it stays null until init runs.
     */
    private MenuFiller view;
    /**
     * Written only by setSelected; clearSelection sets it back to null.
     */
    private RepositoryRoot selectedRef;

    @NotNull
    protected abstract BackgroundTask createTask(@NotNull RepositoryRoot root, @Nullable Object selected, @NotNull BranchManagerPresenter filter);

    /**
     * Index 2 has no check because the state provider may be null. The presenter receives this
     * view and the new tree, and the selection hub starts unbound until createControl.
     */
    protected AbstractBranchView(@NotNull RefViewHelper helper, @NotNull BranchViewContext context, @Nullable RefStateProvider provider, @NotNull TreeItemColorProvider colorProvider) {
        if (helper == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }

        if (colorProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }

        this.context = context;
        this.tree = new BranchBrowser(helper, provider, context.getMessages(), colorProvider);
        this.filter = new BranchManagerPresenter(this, this.tree, context);
        this.listeners = new SelectionHub(this);
    }

    @Override
    public final boolean isDisposed() {
        // Disposal follows the tree alone; the presenter and the hub are not consulted.
        return this.tree.isDisposed();
    }

    protected final List items() {
        final List items = this.tree.getBranches();
        return items;
    }

    protected final Set refSet() {
        final Set refs = this.tree.getSelectedBranchItems();
        return refs;
    }

    public final Set itemSet() {
        final Set descendants = this.tree.getSelectedDescendants();
        return descendants;
    }

    @Nullable
    public final Object selectedItem() {
        final Object content = this.tree.getContent();
        return content;
    }

    @Nullable
    public final RepositoryRoot selectedRef() {
        return this.selectedRef;
    }

    public final void reload() {
        // reload goes through the presenter, refresh goes to the tree, and update only redraws the
        // tree without refetching.
        this.filter.refresh();
    }

    public final void refresh() {
        this.tree.refresh();
    }

    public final void update() {
        this.tree.redrawTree();
    }

    public final void relayout() {
        // Passes apply as the contributor, so the rebuilt toolbar gets the options menu from init.
        this.layoutWith((ToolbarContentBuilder) container -> apply(container));
    }

    public final void layoutWith(ToolbarContentBuilder contributor) {
        // The toolbar is rebuilt first, and then the grandparent of its control is laid out with
        // changed and all both true, so every descendant recomputes its size.
        this.tabView.buildFor(false, contributor);
        this.tabView.getControl().getParent().getParent().layout(true, true);
    }

    public final FocusGroupPanel createTab(@NotNull String id, FocusTracker tracker) {
        if (id == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Each call replaces the previous tab, and the title is always Branches.
            this.tab = new BranchTab(this, id, "Branches", tracker);
            return this.tab;
        }
    }

    public final Control createControl(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            final Control control = this.tree.createControl(parent);
            // The hub is bound only once the tree control exists; BranchTab reaches this through
            // its own createControl.
            this.listeners.bind(this.tree);
            return control;
        }
    }

    public void init(ObjectBiConsumer uiTaskContext, ActionLookup actions) {
        // Must precede apply, which hands this menu filler to the toolbar.
        this.tree.bind(this.context.getPrefs(), this.context.getKeys(), uiTaskContext);
        this.view = this.tree.createContextMenu(actions);
    }

    public void apply(@NotNull ToolbarContainer container) {
        if (container == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            container.addOptionsMenu(this.view);
        }
    }

    public final void addListener(DateChangeListener listener) {
        this.listeners.addSelectionListener(listener);
    }

    public final void removeListener(DateChangeListener listener) {
        this.listeners.removeSelectionListener(listener);
    }

    public void setActions(@Nullable ListUpdater actions, @NotNull ActionLookup staticContext) {
        if (staticContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.tree.refreshWithSelection(actions, staticContext);
        }
    }

    public void setFilter(@NotNull DoubleClickHandler filter) {
        if (filter == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.tree.addRow(filter);
        }
    }

    public final void addAll(@NotNull Collection nodes) {
        if (nodes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Each element is cast to UiAction. A wrong element throws ClassCastException after
            // the earlier ones are already added to the tree.
            final Iterator iterator = nodes.iterator();

            while (iterator.hasNext()) {
                UiAction item = (UiAction) iterator.next();
                this.tree.addItem(item);
            }

        }
    }

    public final void addNode(@NotNull UiAction item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.tree.addItem(item);
        }
    }

    protected final void setSelected(@Nullable RepositoryRoot selectedRef) {
        this.selectedRef = selectedRef;
        // Clearing the ref also clears the tree content; a non-null ref leaves the content as it
        // is.
        if (this.selectedRef == null) {
            this.tree.setContent(null);
        }

    }

    public final void show() {
        this.setLoading(true);
    }

    public final void clearSelection() {
        this.setSelected(null);
        this.setLoading(false);
    }

    public final void runAction(@NotNull String parent, @NotNull String child) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (child == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (this.tab == null) {
            return;
        }
        this.tab.activate();
        // The tab is activated before the selection, and the DeferredRunnable activates it again
        // whenever the tree runs it.
        this.tree.selectBranchAndNotify(parent, child, new DeferredRunnable(this));
    }

    private void setLoading(boolean show) {
    }

    // lets the tab reach the private setLoading
    static void setLoadingState(AbstractBranchView view, boolean show) {
        view.setLoading(show);
    }
}
