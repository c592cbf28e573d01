/*
 * Builds a tab for a LogView3 whose main area is a framed log view and whose extra area is a
 * filter bar with a toolbar beside it. The widgets it creates are written back into the owner's
 * fields (tree, control, tabs), and extraFocusComponents reads owner.control as set by
 * createExtraControl. Each filtered result from the log state is pushed into both the selection
 * and filter models. isAvailable always returns false.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class DetailsTab
    extends FocusGroupPanel {

    final LogView3 owner;

    DetailsTab(LogView3 logView, String title, String name, FocusTracker tracker) {
        super(title, name, tracker);
        owner = logView;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    @NotNull
    protected Control createExtraControl(@NotNull Composite composite) {
        Composite filterBar = WidgetFactory.createOutlinedComposite(composite);
        // The filter bar is stored on the owner first, and the graph source and controller are
        // then wired to that same instance.
        owner.tree = new FilterBar(owner.graphSource, owner.graphSource.getFilterModel(), owner.logState);
        owner.graphSource.attachFilterBar(owner.tree);
        owner.logController.addListener(owner.tree);
        owner.control = owner.tree.createControl(filterBar, owner.logState.getControl());
        // Each result is cast to KeyedItems, and its one item list feeds both models so they hold
        // the same commits.
        owner.logState.addFilter(keyed -> {
            owner.selectionModel.setCommits(((KeyedItems) keyed).getItems());
            owner.filterModel.setCommits(((KeyedItems) keyed).getItems());
        });
        owner.tabs = ToolbarFactory.forComposite(filterBar);
        GridLayoutHelper layout = GridLayoutHelper.createGrid(filterBar);
        layout.addColumnScaled();
        layout.addColumnMargin();
        layout.addColumnScaled();
        layout.addRowFixed();
        // The filter control fills column 0, column 1 is a margin, and the toolbar sits in column
        // 2 of the single fixed row.
        layout.placeFull(owner.control, 0, 0, 1, 1, false, true, false, true);
        layout.placeFull(owner.tabs.getControl(), 0, 2, 1, 1, false, false, false, false);
        return filterBar;
    }


    @Override
    @NotNull
    protected Control createControl(@NotNull Composite composite) {
        BorderPanel borderPanel = BorderPanel.createFramed(composite);
        // Activated items are forwarded to owner.actions, and the refresh comes after attach so
        // the controller loads into an attached view.
        owner.logState.attach(borderPanel.getFrame(), item-> owner.actions.accept(item), new RootRefChecker());
        owner.logController.refresh();
        owner.logState.setStatusSource(owner.statusSource);
        return borderPanel.layoutChild();
    }

    @Override
    protected Set  focusComponents() {
        return Collections.singleton(owner.logState.getControl());
    }

    @Override
    protected Set extraFocusComponents() {
        return CollectionUtils.setOf(owner.control);
    }
}
