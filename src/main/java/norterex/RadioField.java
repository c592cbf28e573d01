package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled pair of radio buttons for a setting that is on when the first option is selected.
 */
public class RadioField extends RadioGroup {

  /**
   * With vertical, the buttons are stacked; otherwise they are placed side by side. The first
   * option is initially selected.
   */
  @NotNull
  public static RadioField create(@Nullable String caption, @NotNull String first, @NotNull String second, boolean vertical, @NotNull Composite parent) {
    final RadioField field = new RadioField(caption, vertical, parent);
    field.addOption(first, Boolean.TRUE);
    field.addOption(second, Boolean.FALSE);
    // The caller places the caption and the buttons in its own grid with placeItem.
    return field;
  }

  private RadioField(@Nullable String caption, boolean vertical, @NotNull Composite parent) {
    super(caption, vertical, HashStrategy.EQUALS_STRATEGY, new ItemGroup(), parent);
  }

  /**
   * Whether the first option is selected.
   */
  public boolean isChecked() {
    return Boolean.TRUE.equals(getValue());
  }

  /**
   * Selects the first option for true, the second for false.
   */
  public void setSelected(boolean checked) {
    selectValue(checked);
  }
}
