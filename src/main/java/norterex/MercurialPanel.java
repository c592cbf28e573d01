/*
 * Supplies the two dock layouts the base class asks for, one main and one for review, each built
 * from named panels nested inside a root from LayoutParser.newLayout().
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class MercurialPanel extends MainReviewTabs {
    public MercurialPanel(@NotNull Composite viewParent, @NotNull MainReviewSettings settings) {
        // Java requires the super call first, so the argument checks run after it.
        super(viewParent, settings);
        if (viewParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
    }

    /**
     * The sidebar with directories and branches sits beside a column holding files, changes and a
     * nested bottom bar of outgoing and output. The two groups go into one split, which is the
     * root's only child.
     */
    @Override
    protected DockLayout createMainContent() {
        DockLayout sidebar = new DockLayout();
        sidebar.addItem("directories", 2, 3, true);
        sidebar.addItem("branches", 1, 2, true);
        DockLayout bottomBar = new DockLayout();
        bottomBar.addItem("outgoing", 3, 1, true);
        bottomBar.addItem("output", 3, 1, false);
        DockLayout filesLayout = new DockLayout();
        filesLayout.addItem("files", 7, 2, true);
        filesLayout.addItem("changes", 10, 2, true);
        filesLayout.addChild(bottomBar);
        DockLayout splitLayout = new DockLayout();
        splitLayout.addChild(sidebar);
        splitLayout.addChild(filesLayout);
        DockLayout mainLayout = LayoutParser.newLayout();
        mainLayout.addChild(splitLayout);
        return mainLayout;
    }

    /**
     * Directories and files form a left panel, changes sits directly in the root, and branches,
     * outgoing and output share a bottom bar whose items all pass false as the last argument.
     */
    @Override
    protected DockLayout createReviewContent() {
        DockLayout leftPanel = new DockLayout();
        leftPanel.addItem("directories", 2, 1, true);
        leftPanel.addItem("files", 10, 1, true);
        DockLayout bottomBar = new DockLayout();
        bottomBar.addItem("branches", 1, 1, false);
        bottomBar.addItem("outgoing", 3, 1, false);
        bottomBar.addItem("output", 3, 1, false);
        DockLayout layout = LayoutParser.newLayout();
        layout.addChild(leftPanel);
        layout.addItem("changes", 10, 3, true);
        layout.addChild(bottomBar);
        return layout;
    }
}
