/*
 * Form field that shows radio buttons in an outlined composite and maps each button to a value;
 * the field's value is the selected button's value. A ButtonLayout arranges the buttons either
 * horizontally or vertically with spacing. Values are matched with an equivalence strategy, which
 * is identity unless one is supplied. A user click reaches onButtonSelected through the shared
 * SelectionGroup, while selectValue selects a button from code; both paths fire a change. Whether
 * a button is enabled depends on both the group's enabled state and the option's own flag.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RadioGroup extends FormField {
  private final EnableStateNotifier enabledStates = new EnableStateNotifier();
  /**
   * Options are kept in the order they were added. Lookups scan this list and stop at the first
   * match, so if two options share a value, the earlier one wins.
   */
  private final List<RadioOption> buttons = new ArrayList<>();
  private final SelectionGroup listeners = new SelectionGroup();
  private final Composite group;
  private final ButtonLayout layout;
  private final Equivalence equality;
  /**
   * Holds the first option's value once an option is added, and null before that.
   */
  private Object value;

  public static RadioGroup createRadioGroup(@Nullable String caption, @NotNull Composite parent) {
    return createRadioGroupWithComparator(caption, HashStrategy.IDENTITY_STRATEGY, parent);
  }

  public static RadioGroup createRadioGroupWithComparator(@Nullable String caption, @NotNull HashStrategy equality, @NotNull Composite parent) {
    return new RadioGroup(caption, false, equality, null, parent);
  }

  public static RadioGroup createSpacedRadioGroup(@Nullable String caption, @NotNull ItemGroup spacing, @NotNull Composite parent) {
    return new RadioGroup(caption, true, HashStrategy.IDENTITY_STRATEGY, spacing, parent);
  }

  protected RadioGroup(@Nullable String caption, boolean spaced, @NotNull Equivalence equality, @Nullable ItemGroup spacing, @NotNull Composite parent) {
    super(caption, parent);
    this.equality = equality;
    group = WidgetFactory.createOutlinedComposite(parent);
    layout = (spaced ? (ButtonLayout)new VerticalButtonLayout(group, spacing) : new HorizontalButtonLayout(group));
  }

  @Override
  @NotNull
  public final Control getControl() {
    return group;
  }

  @Override
  protected void onEnabledChanged() {
    boolean enabled = isEnabled();
    getLabelControl().setEnabled(enabled);
    for (RadioOption option : buttons) {
      enabledStates.setEnabled(option.getButton(), option.isEnabled() && enabled);
    }
  }

  @Override
  public void focus() {
    if (group.isDisposed()) {
      return;
    }
    // Focuses the selected button, or the composite itself when no button is selected.
    Button button = findSelectedButton();
    DpiUtil.focusControl(button != null ? button : getControl());
  }

  @Override
  public void applyStyle(@NotNull MnemonicAssigner assigner) {
    for (RadioOption option : buttons) {
      assigner.addButton(option.getButton());
    }
  }

  public Object getValue() {
    return value;
  }

  public void selectValue(Object targetValue) {
    // findItem throws IllegalArgumentException when no option matches, so selecting an unknown
    // value fails instead of being ignored.
    setSelectedButton(findItem(targetValue).getButton(), targetValue);
  }

  public void layoutButtons() {
    // Only the caption label is placed here; buttons are placed one at a time as options are
    // added.
    layout.placeControl(getLabelControl());
  }

  public void addOption(ActionTypes option) {
    addOption(option.label(), option);
  }

  public boolean isOptionEnabled(Object targetValue) {
    return findItem(targetValue).isEnabled();
  }

  public void setItemEnabled(Object targetValue, boolean enabled) {
    RadioOption option = findItem(targetValue);
    option.setEnabled(enabled);
    enabledStates.setEnabled(option.getButton(), option.isEnabled() && isEnabled());
  }

  public void addOption(String buttonLabel, @Nullable Object targetValue) {
    // Every button is created with the shared listeners group, which is also used later to select
    // a button from code.
    Button button = WidgetFactory.createConfiguredButton(buttonLabel, listeners, group);
    attachEditor(this, button);
    layout.placeButton(button);
    // Each button gets its own listener, and that listener acts only when its own button is the
    // one now selected. This keeps a deselection event from overwriting the value.
    listeners.addSelectionListener((SelectionGroupListener) () -> {
      if (button.getSelection()) {
        onButtonSelected(button);
      }
    });
    // The first button is asserted to start out selected, so the group's initial value is the
    // first option's value.
    if (buttons.isEmpty()) {
      Assertions.check(button.getSelection());
      value = targetValue;
    }
    buttons.add(new RadioOption(button, targetValue));
  }

  @Nullable
  private Button findSelectedButton() {
    for (RadioOption option : buttons) {
      Button button = option.getButton();
      if (button.getSelection()) {
        return button;
      }
    }
    return null;
  }

  private RadioOption findItem(Object targetValue) {
    for (RadioOption option : buttons) {
      // With the default identity strategy, an object that is equal but distinct does not match
      // and findItem throws.
      if (equality.areEqual(option.getValue(), targetValue)) {
        return option;
      }
    }
    throw new IllegalArgumentException("Invalid value " + targetValue);
  }

  private void onButtonSelected(Button button) {
    for (RadioOption option : buttons) {
      if (option.getButton() == button) {
        value = option.getValue();
        fireChanged();
        break;
      }
    }
  }

  private void setSelectedButton(Button pressedButton, Object targetValue) {
    listeners.select(pressedButton);
    // This check uses reference comparison rather than the equivalence strategy. Reselecting the
    // same object fires no change, but passing an equal, distinct object does fire one.
    if (value != targetValue) {
      value = targetValue;
      fireChanged();
    }
  }
}
