/*
 * Focus-group tab showing the view's repository tree. Its extra control is a toolbar built on the
 * given parent and stored back on the view. Its main control wraps the view's tree table in a
 * decorated border frame. The set the tree table returns when building its control becomes this
 * tab's focus components, so focusComponents returns null until createControl has run.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class RepositoriesTab extends FocusGroupPanel {
    /**
     * Filled only by createControl; null before then.
     */
    private Set items;

    final RepositoryView view;

    RepositoriesTab(RepositoryView view, String identifier, String viewName, FocusTracker focusManager) {
        super(identifier, viewName, focusManager);
        this.view = view;
    }

    @NotNull
    @Override
    protected Control createExtraControl(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Stored on the view because RepositoryView.showIn later fills this toolbar with the
            // recent-items menu, so this control must be created before showIn runs.
            RepositoriesTab.this.view.controlWrapper = ToolbarFactory.forComposite(parent);
            Control control = RepositoriesTab.this.view.controlWrapper.getControl();
            if (control == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return control;
            }
        }
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            BorderPanel borderFrame = BorderPanel.createDecorated(parent);
            // Relies on the view's changeModel already being assigned; RepositoryView.createPanel2
            // creates it before adding this tab.
            this.items = RepositoriesTab.this.view.changeModel.buildControl(borderFrame.getFrame());
            // Applies the filter from the UI config; createPanel2 later sets the view-holder
            // filter on the same tree table.
            RepositoriesTab.this.view.changeModel.setFilter(RepositoriesTab.this.view.application.getComponents().getUiConfig().getFilterConfiguration());
            Composite composite = borderFrame.layoutChild();
            if (composite == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return composite;
            }
        }
    }

    @Override
    protected Set focusComponents() {
        return items;
    }
}
