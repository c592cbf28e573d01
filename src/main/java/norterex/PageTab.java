/*
 * Focus group panel for the repository page. It builds the tab's toolbar and the repository tree,
 * and reports the tree's controls as its focus components.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class PageTab extends FocusGroupPanel {
    private Set entries;
    final LogView4 owner;

    PageTab(LogView4 logView4, String name, String label, FocusTracker focusTracker) {
        super(name, label, focusTracker);
        this.owner = logView4;
    }

    @Override
    @NotNull
    protected Control createExtraControl(@NotNull Composite composite) {
        // Stores the toolbar state on the owner as a side effect, so the owner can reach it after
        // creation.
        this.owner.tabState = ToolbarFactory.forComposite(composite);
        Control control = this.owner.tabState.getControl();
        return control;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite composite) {
        BorderPanel panel = BorderPanel.createDecorated(composite);
        // The returned set becomes the focus components; until createControl has run,
        // focusComponents returns null.
        this.entries = this.owner.repositoryTree.createControl(panel.getFrame());
        // Repositories are added only after the tree's control exists.
        this.owner.repositoryTree.addRepository(this.owner.context.getCoreContext().getRepositoryResolver());
        Composite composite1 = panel.layoutChild();
        return composite1;
    }

    @Override
    protected Set focusComponents() {
        return this.entries;
    }
}
