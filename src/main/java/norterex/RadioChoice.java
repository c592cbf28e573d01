package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled pair of radio buttons for a yes/no choice; the first option is initially selected
 * and the second one stands for yes.
 */
public class RadioChoice extends RadioGroup {

  /**
   * With vertical, the buttons are stacked with the given spacing; otherwise they are placed side
   * by side.
   */
  @NotNull
  public static RadioChoice create(@Nullable String caption, @NotNull String first, @NotNull String second, @Nullable ItemGroup spacing, boolean vertical, @NotNull Composite parent) {
    final RadioChoice choice = new RadioChoice(caption, vertical, spacing != null ? spacing : new ItemGroup(), parent);
    choice.addOption(first, Boolean.FALSE);
    choice.addOption(second, Boolean.TRUE);
    return choice;
  }

  private RadioChoice(@Nullable String caption, boolean vertical, @NotNull ItemGroup spacing, @NotNull Composite parent) {
    super(caption, vertical, HashStrategy.EQUALS_STRATEGY, spacing, parent);
  }

  public boolean isSecondSelected() {
    return Boolean.TRUE.equals(getValue());
  }

  public void setSecondSelected(boolean selected) {
    selectValue(selected);
  }
}
