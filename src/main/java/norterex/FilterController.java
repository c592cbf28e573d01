package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drives a filter search box: it applies the entered pattern, keeps the search history the
 * pattern menu works on, and tells observers and the subclass when the filter has changed.
 */
public abstract class FilterController implements Observable {
  @NotNull private final SearchBox searchBox;
  @Nullable private final AcceleratorTable table;
  /**
   * Puts the filter options of the bar into its menu; may be null when the box has no options.
   */
  @Nullable protected final Configurer configurer;
  private final List<Observer> observers = new ArrayList<>();
  @NotNull private final UiAction filterAction;
  @Nullable private SearchHistory history;
  /**
   * Whether patterns match the full path of an item instead of its name only.
   */
  private boolean expanded;

  protected FilterController(@NotNull SearchBox searchBox, @Nullable Configurer configurer) {
    this(searchBox, null, configurer);
  }

  protected FilterController(@NotNull SearchBox searchBox, @Nullable AcceleratorTable table, @Nullable Configurer configurer) {
    if (searchBox == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.searchBox = searchBox;
    this.table = table;
    this.configurer = configurer;
    this.filterAction = new FocusFilterAction();
    // Every edit of the text filters again, without asking to select the first row.
    searchBox.addStateListener(() -> search(false));
  }

  /**
   * Filters the rows of the table with the pattern; a null pattern shows every row. Controllers
   * without a table pass the changed state on in {@link #notifyChanged(boolean)} instead.
   *
   * @param pattern       the entered pattern, or null
   * @param fullPath      whether the pattern matches the full path
   * @param selectFirst   whether the first row is to be selected once there is one
   * @param table         the table to fill
   */
  protected void applyFilterText(@Nullable String pattern, boolean fullPath, boolean selectFirst, @NotNull AcceleratorTable table) {
    // Nothing to filter here by default: see notifyChanged(boolean).
  }

  /**
   * Called after every change of the pattern, the history or the options.
   *
   * @param patternChanged whether the pattern was applied again
   */
  protected void notifyChanged(boolean patternChanged) {
    // Controllers that filter a table have done their work in applyFilterText.
  }

  public boolean isDisposed() {
    return searchBox.getTextField().isDisposed();
  }

  public final void addObserver(@NotNull Observer observer) {
    observers.add(observer);
  }

  @Nullable
  public final String getPattern() {
    return searchBox.getText();
  }

  /**
   * Puts the pattern into the box and filters with it at once.
   */
  public final void setPattern(@Nullable String pattern) {
    searchBox.setText(pattern);
    search(true);
  }

  /**
   * The history the stored patterns and the regular expression option are kept in, or null.
   */
  @Nullable
  public final SearchHistory getHistory() {
    return history;
  }

  public final void setSearchHistory(@Nullable SearchHistory history) {
    this.history = history;
    search(false);
  }

  public final void setExpanded(boolean expanded) {
    if (this.expanded != expanded) {
      this.expanded = expanded;
      search(false);
    }
  }

  public final void setEnabled(boolean enabled) {
    searchBox.setEnabled(enabled);
  }

  /**
   * Empties the box and shows every row again.
   */
  public final void clear() {
    if (searchBox.getText() != null) {
      searchBox.setText(null);
    }
    search(false);
  }

  /**
   * Applies the current pattern again.
   *
   * @param selectFirst whether the first row is to be selected once there is one
   */
  public final void search(boolean selectFirst) {
    if (table != null) {
      applyFilterText(getPattern(), expanded, selectFirst, table);
    }
    fireChanged(true);
  }

  /**
   * Tells observers and the subclass that the history or the options have changed.
   */
  public final void notifyChanged() {
    fireChanged(false);
  }

  /**
   * The action that puts the focus into the filter box.
   */
  @NotNull
  public final UiAction getFilter() {
    return filterAction;
  }

  private void fireChanged(boolean patternChanged) {
    for (Observer observer : new ArrayList<>(observers)) {
      observer.update(this);
    }
    notifyChanged(patternChanged);
  }

  /**
   * Moves the focus into the filter box.
   */
  private final class FocusFilterAction extends UiAction {
    FocusFilterAction() {
      super("Filter");
    }

    @Override
    protected void getIndex() {
      searchBox.focus();
    }
  }
}
