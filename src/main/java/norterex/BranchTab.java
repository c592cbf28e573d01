/*
 * A focus panel titled by its caller that hosts a branch view. Its extra control is a toolbar,
 * stored back on the view as tabView for later layouts. Its main control is the view's tree,
 * placed in a decorated border frame. The tree is the only component the panel reports for focus.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class BranchTab extends FocusGroupPanel {
    final AbstractBranchView view;

    BranchTab(AbstractBranchView view, String id, String name, FocusTracker tracker) {
        super(id, name, tracker);
        this.view = view;
    }

    @Override
    protected Control createExtraControl(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Writes into the view so that layoutWith and relayout can rebuild this toolbar later.
            this.view.tabView = ToolbarFactory.forComposite(parent);
            return this.view.tabView.getControl();
        }
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            BorderPanel borderPanel = BorderPanel.createDecorated(parent);
            Control control = this.view.createControl(borderPanel.getFrame());
            // Called through the static bridge, because setLoading is private to the view.
            AbstractBranchView.setLoadingState(this.view, false);
            // On an event of type 12 from the tree control, the view's presenter is cancelled.
            control.addListener(12, new ReloadListener(this));
            Composite content = borderPanel.layoutChild();
            // The panel returns the laid-out border content, not the tree control itself.
            if (content == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return content;
            }
        }
    }

    @Override
    protected Set focusComponents() {
        // The tree control is the only component the panel reports for focus.
        return Collections.singleton(this.view.tree.getControl());
    }
}
