/*
 * Supplies the two dock layouts of a main review tab set, a main one and a review one. In both, a
 * middle layout holds a column of branches and output, then the graph, then a details and files
 * group, and changes is added after that middle layout at the top level. applyLayout makes the
 * graph item visible before the superclass applies a layout.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class GraphLayoutPanel extends MainReviewTabs {

  public GraphLayoutPanel(
      @NotNull Composite navigator, @NotNull MainReviewSettings settings) {

    super(navigator, settings);
    if(navigator == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }
    if(settings == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "1"));
    }
  }

  @Override
  protected DockLayout createMainContent() {
    DockLayout group = new DockLayout();
    group.addItem("branches", 1, 2, true);
    group.addItem("output", 1, 1, true);

    DockLayout details = new DockLayout();
    details.addItem("details", 1, 1, true);
    details.addItem("files", 1, 2, true);

    DockLayout middle = new DockLayout();
    middle.addChild(group);
    middle.addItem("graph", 4, 3, true);
    middle.addChild(details);

    DockLayout layout2 = LayoutParser.newLayout();
    layout2.addChild(middle);
    layout2.addItem("changes", 4, 3, true);

    return layout2;
  }

  @Override
  protected DockLayout createReviewContent() {
    DockLayout group = new DockLayout();
    group.addItem("branches", 1, 2, true);
    group.addItem("output", 1, 1, true);

    // Unlike the main layout, files comes before details here and the pair sits in a LayoutGroup
    // rather than a DockLayout; changes also gets 4, 4 instead of 4, 3.
    LayoutGroup column2 = new LayoutGroup();
    column2.addItem("files", 2, 2, true);
    column2.addItem("details", 1, 2, true);

    DockLayout middle = new DockLayout();
    middle.addChild(group);
    middle.addItem("graph", 4, 3, true);
    middle.addChild(column2);

    DockLayout layout2 = LayoutParser.newLayout();
    layout2.addChild(middle);
    layout2.addItem("changes", 4, 4, true);

    return layout2;
  }

  @Override
  protected void applyLayout(DockLayout layout) {
    LayoutParser.findItem("graph", layout).setVisible(true);
    super.applyLayout(layout);
  }
}
