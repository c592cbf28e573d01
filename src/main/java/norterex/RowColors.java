package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Background colours of a painted row: one for a normal row and one for a selected row.
 */
public class RowColors {

  /** Background of a normal row. */ private final Color normalBackground;
  /** Background of a selected row. */ private final Color selectedBackground;

  public RowColors(@NotNull Color normalBackground, @NotNull Color selectedBackground) {
    this.normalBackground = normalBackground;
    this.selectedBackground = selectedBackground;
  }

  @NotNull
  public Color getNormalBackground() {
    return normalBackground;
  }

  @NotNull
  public Color getSelectedBackground() {
    return selectedBackground;
  }
}
