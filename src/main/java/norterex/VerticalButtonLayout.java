/*
 * Stacks radio buttons one per fixed-height grid row, using the given ItemGroup for the spacing
 * between rows. Separately, it builds a grid on the label's parent with the label in column 0 and
 * the button composite in column 2.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class VerticalButtonLayout implements ButtonLayout {
  private final Composite parent;
  private final ItemGroup spacing;
  private final GridLayoutHelper rowBuilder;
  private boolean placed;

  public VerticalButtonLayout(Composite parent, ItemGroup spacing) {
    this.parent = parent;
    this.spacing = spacing;
    rowBuilder = GridLayoutHelper.createGrid(parent);
    rowBuilder.addColumnGrow();
  }

  @Override
  public String toString() {
    return "vertical";
  }

  @Override
  public void placeButton(@NotNull Button button) {
    int row;
    // Each button gets a new row, and each button after the first also adds a fixed column; every
    // button is still placed in column 0.
    if (placed) {
      rowBuilder.addColumnFixed();
      row = rowBuilder.addRowFixed(0, spacing);
    } else {
      placed = true;
      row = rowBuilder.addRowFixed(0, spacing);
    }
    rowBuilder.placeWithFlags(button, row, 0, false, true, false, false);
  }

  @Override
  public void placeControl(@NotNull Control control) {
    GridLayoutHelper rowBuilder = GridLayoutHelper.createGrid(control.getParent());
    rowBuilder.addColumnScaled();
    rowBuilder.addColumnPadding();
    rowBuilder.addColumnScaled();
    // Row 0 is fixed and holds the label at the top. Row 1 grows, and the button composite is
    // placed in column 2 starting at row 0 with a span, so the extra height falls below the label.
    rowBuilder.addRowFixed(0, spacing);
    rowBuilder.addRowGrow();
    rowBuilder.placeWithFlags(control, 0, 0, false, true, false, true);
    rowBuilder.placeSpan(parent, 0, 2, 2, 1);
  }

}
