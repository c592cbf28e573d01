/*
 * Builds a filter text field with a combo and wires it to a filter model. createControl makes the
 * widgets, attaches key handling to the target control and creates the FilterBarController, which
 * reports changes to filterModel. Toggle actions registered with addListener appear in the field's
 * popup menu. The controller field is null until createControl runs, so run, setExpanded,
 * clearFilter and getFilter must be called after it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterBar implements Callback3 {

  private final SearchBox widgets;

  final StateListener filterModel;

  private final FilterState filterOptions;

  final Disposable target;

  private final List listeners;

  /**
   * Package-visible so that FilterBarController can read the text and selected options back
   * through its owner.
   */
  AbstractField controller;

  /**
   * A null value returns false without calling the matcher; for any other value the matcher
   * decides.
   */
  public static boolean matches(@Nullable String value, @NotNull TextMatcher matcher1)
  {
      if (matcher1 == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
          return value != null && matcher1.doesMatch(value);
      }
  }

  public FilterBar(@NotNull StateListener filterModel,
      @NotNull FilterState options,
      @NotNull Disposable target)
  {
      if (filterModel == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (options == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (target == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
          // The search box object is created here, but its widgets only exist once createControl
          // is called.
          this.widgets = SearchBox.create();
          this.listeners = new ArrayList();
          this.filterModel = filterModel;
          this.filterOptions = options;
          this.target = target;
      }
  }

  @Override
  public void run() {
      this.controller.search(false);
  }

  public void addListener(@NotNull FilterToggleAction listener) {
      if (listener == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
          this.listeners.add(listener);
      }
  }

  public void setExpanded(boolean expanded) {
      this.controller.setActive(expanded);
  }

  public Control createControl(@NotNull Composite parent, @NotNull Control target) {
      if (parent == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (target == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
          // The width scales with the display: 200 times the DPI factor, for example 400 when the
          // factor is 2.
          Control control = this.widgets.createWithCombo(
              "Filter",
              true,
              200 * DpiUtil.getDpiFactor(parent),
              parent);
          this.widgets.attachKeyHandler(target);

          // The menu reads the listener list each time it is built, so toggle actions added after
          // createControl still show up.
          Configurer configurer = new Configurer() {
              public void extendPopupMenu(MenuBuilder items) {
                  // The listeners come last in the field's popup menu, after a separator.
                  items.refreshDirty();

                  for (Object object : FilterBar.this.listeners) {
                      // Listeners are stored in a raw list and cast here, so each added
                      // FilterToggleAction must also be a UiAction.
                      items.add((UiAction) object);
                  }

              }
          };
          this.controller = new FilterBarController(this, this.widgets, configurer);
          // Seeds the field with the options that were passed to the constructor.
          this.controller.setSelected(this.filterOptions);
          return control;
      }
  }

  public void clearFilter() {
      this.controller.clear();
  }

  public UiAction getFilter() {
      return this.controller.createMenu();
  }
}
