/*
 * Base class of the project view panel. Subclasses build the control, manage the selection and
 * supply the handlers and actions. The base class keeps the owning IndexedProject and a fixed
 * autoMerge flag, which IndexedProject.isAvailable reads. layoutPanel arranges the shared bottom
 * area of the panel: the perspective control, a notification panel and the selection summary bar,
 * laid out on a grid.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public abstract class ProjectPanel implements SelectionView, ToolActionFactory3, FileHandler2 {

    /**
     * Set once in the constructor; it decides IndexedProject.isAvailable for the panel's whole
     * lifetime.
     */
    private final boolean autoMerge;
    protected final IndexedProject project;

    public abstract Control createPanel(Composite composite);

    public abstract void refresh2();

    public abstract void showIn(Shell shell, UiAction action, ToolMenuBuilder toolMenuBuilder);

    public abstract void start();

    public abstract CommandStatus getLayout();

    public abstract void setBusy(boolean busy);

    public abstract void deactivate();

    public abstract ActionLookup getHandlers();

    public abstract Collection getActions();

    public abstract ToolBarStructure getHost();

    @NotNull
    public abstract Set getSelectedItems();

    public abstract void setSelectedItemsWithFlag(@NotNull Set items, boolean flag);

    public abstract void select(@NotNull Set items);

    public abstract RepositoryStateTracker getSelector();

    protected ProjectPanel(boolean autoMerge, IndexedProject project) {
        this.autoMerge = autoMerge;
        this.project = project;
    }

    public final IndexedProject getProject() {
        return this.project;
    }

    public boolean isAutoMerge() {
        return this.autoMerge;
    }

    /**
     * Creates the summary bar first, since placing it later needs the control to exist. The grid
     * gets one growing column, plus a fixed second column on macOS. The perspective control takes
     * a scaled row. The notification panel shares that same row through lastRowIndex, and the
     * summary bar goes into a fixed-height row below.
     */
    protected void layoutPanel(PerspectiveManager perspectiveManager, NotificationManager notificationManager, NotificationGroup notificationGroup, SelectionStatus selectionStatus, Composite composite) {
        NotificationPanelFactory factory = new NotificationPanelFactory(notificationManager, notificationGroup);
        Control summaryBar = selectionStatus.createSummaryBar(factory, composite);
        GridLayoutHelper builder = GridLayoutHelper.createGrid(composite);
        builder.addColumnGrow();
        if (Platform2.isMac()) {
            builder.addColumnFixed();
        }

        builder.place(perspectiveManager.getControl(), builder.addRowScaled(), 0);
        ArgObjectFactory controlFactory = factory.createControlFactory();
        // The factory returns a plain object, which is cast to Control here so it can be placed on
        // the grid.
        Control notificationPanel = (Control) controlFactory.createObject(composite);
        builder.placeWithFlags(notificationPanel, builder.lastRowIndex(), 0, false, false, true, true);
        builder.place(summaryBar, builder.addRowFixed(), 0);
    }
}
