/*
 * Builds the two dock arrangements for the main and review tabs from named panes. The main tab
 * puts directories and branches on the left. A nested group holds files and message, the changes
 * pane, and an outgoing and output column. The review tab puts directories, files and message on
 * the left, changes in the middle, and branches, outgoing and output on the right.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class ProjectColumnsLayout extends MainReviewTabs {

  public ProjectColumnsLayout(@NotNull Composite parent, @NotNull MainReviewSettings mainSelection) {
    super(parent, mainSelection);
  }

  @Override
  protected DockLayout createMainContent() {
    DockLayout leftColumn = new DockLayout();
    leftColumn.addItem("directories", 2, 3, true);
    leftColumn.addItem("branches", 1, 2, true);

    DockLayout middleColumn = new DockLayout();
    middleColumn.addItem("files", 7, 2, true);
    middleColumn.addItem("message", 2, 1, false);

    DockLayout rightColumn = new DockLayout();
    rightColumn.addItem("outgoing", 3, 1, true);
    rightColumn.addItem("output", 3, 1, false);

    // The middle column, changes and right column sit side by side, and that group sits beside the
    // left column.
    DockLayout inner = new DockLayout();
    inner.addChild(middleColumn);
    inner.addItem("changes", 10, 2, true);
    inner.addChild(rightColumn);

    DockLayout outer = new DockLayout();
    outer.addChild(leftColumn);
    outer.addChild(inner);

    // The root comes from LayoutParser.newLayout rather than the constructor, and it wraps the
    // whole arrangement as a single child.
    DockLayout result = LayoutParser.newLayout();
    result.addChild(outer);
    return result;
  }

  @Override
  protected DockLayout createReviewContent() {
    DockLayout leftColumn = new DockLayout();
    leftColumn.addItem("directories", 2, 1, true);
    leftColumn.addItem("files", 7, 1, true);
    leftColumn.addItem("message", 3, 1, true);

    DockLayout rightColumn = new DockLayout();
    rightColumn.addItem("branches", 1, 1, false);
    rightColumn.addItem("outgoing", 3, 1, false);
    rightColumn.addItem("output", 3, 1, false);

    // Here the three parts hang directly off the root, with no extra nesting.
    DockLayout result = LayoutParser.newLayout();
    result.addChild(leftColumn);
    result.addItem("changes", 10, 3, true);
    result.addChild(rightColumn);
    return result;
  }

}
