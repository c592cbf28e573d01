/*
 * Lays out the dockable columns of an annotate frame. The default layout always holds the document
 * item and adds a line-history item only when line history was requested at construction. Applying
 * any layout first forces the document item visible and then hands over to the base class.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Manages the columns of an annotate view.
 *
 */
public final class AnnotateColumns extends DockPerspectiveHost {
    private final boolean lineHistoryEnabled;
    
    public AnnotateColumns(@NotNull Composite panel, @NotNull HistoryModel2 model, boolean lineHistory) {
        super(panel, model.getModel());
        if (panel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (model == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.lineHistoryEnabled = lineHistory;
        }
    }
    
    @Override
    @NotNull
    protected DockLayout createDefaultLayout() {
        DockLayout layout = new DockLayout();
        layout.addItem("document", 1, 10, true);
        // The name "line-history" must match the tab that AnnotateFrame creates and the toggle
        // that AnnotateContent registers, or that toggle will not find the item.
        if (this.lineHistoryEnabled) {
            layout.addItem("line-history", 1, 1, true);
        }
        
        if (layout == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return layout;
        }
    }
    @Override
    protected void applyLayout(DockLayout layout) {
        // Forcing the document item visible means a layout that had it hidden still shows the
        // annotated text.
        LayoutParser.findItem("document", layout).setVisible(true);
        super.applyLayout(layout);
    }
}
