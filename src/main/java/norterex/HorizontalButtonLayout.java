/*
 * Lays radio buttons out side by side in a single fixed-height grid row, with a padding column
 * between neighbours. Separately, it builds a grid on the label's parent that puts the caption
 * label to the left of the button composite.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class HorizontalButtonLayout implements ButtonLayout {
  private final Composite parent;
  private final GridLayoutHelper rowBuilder;
  private boolean placed;

  public HorizontalButtonLayout(Composite parent) {
    this.parent = parent;
    rowBuilder = GridLayoutHelper.createGrid(parent);
    rowBuilder.addRowFixed();
  }

  @Override
  public String toString() {
    return "horizontal";
  }

  @Override
  public void placeButton(@NotNull Button button) {
    // The first button gets no leading padding. Each later button adds a padding column first, so
    // three buttons occupy the columns button, pad, button, pad, button.
    if (placed) {
      rowBuilder.addColumnPadding();
    } else {
      placed = true;
    }
    rowBuilder.placeWithFlags(button, 0, rowBuilder.addColumnScaled(), false, true, false, true);
  }

  @Override
  public void placeControl(@NotNull Control control) {
    // This grid belongs to the label's parent, not the button composite: column 0 holds the label,
    // column 1 is padding, and column 2 holds the composite.
    GridLayoutHelper rowBuilder = GridLayoutHelper.createGrid(control.getParent());
    rowBuilder.addColumnScaled();
    rowBuilder.addColumnPadding();
    rowBuilder.addColumnScaled();
    rowBuilder.addRowFixed();
    rowBuilder.placeWithFlags(control, 0, 0, false, true, false, true);
    rowBuilder.placeWithFlags(parent, 0, 2, false, true, false, true);
  }

}
