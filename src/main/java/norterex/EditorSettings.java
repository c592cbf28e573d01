/*
 * Holds editor view settings (tab size, a whitespace mode from 0 to 2 and a line-number flag),
 * persists them and pushes them into an EditorGroup. The int setters silently ignore values out of
 * range and notify a view only when one is given and the value actually changes. copy clones an
 * instance through ObjectCloner, using a registry that knows this type.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditorSettings implements Persistable {

  @NotNull
  public static EditorSettings copy(@NotNull EditorSettings settings) {
    DefaultRegistry registry = new DefaultRegistry();
    registerSettingsType(registry);
    FallbackResolver resolver = new FallbackResolver(registry);
    EditorSettings result =
        (EditorSettings) ObjectCloner.cloneWith(settings, resolver);
    return result;
  }

  /**
   * Registers the class under the key "TextComponentViewSettings" with a factory that calls the
   * public constructor.
   */
  public static void registerSettingsType(DefaultRegistry registry) {
    registry.register(
        "TextComponentViewSettings",
        EditorSettings.class,
        () -> new EditorSettings());
  }

  /**
   * Pushes all three values into the view at once: tabSize goes to scrollToLine, the line-number
   * flag to setEditable, and the whitespace mode to selectLine.
   */
  public void applyTo(@NotNull EditorGroup view) {
    view.scrollToLine(tabSize);
    view.setEditable(isShowLineNumbers());
    view.selectLine(whitespaces);
  }

  /**
   * Observable so that others can listen through getLineNumbersFlag; it starts as true.
   */
  private final ObservableBoolean showLineNumbers =
      new ObservableBoolean(true);
  private int tabSize;
  private int whitespaces;

  public EditorSettings() {
    tabSize = 4;
    whitespaces = 2;
  }

  public int getTabSize() {
    return this.tabSize;
  }

  /**
   * Accepts 1 to 16. An equal value, or one outside that range, is ignored without error; for
   * example, setTabSize(20, view) keeps 4 and leaves the view untouched.
   */
  public void setTabSize(int n, @Nullable EditorGroup view) {
    if (n != this.tabSize) {
      if (n < 1) return;
      if (16 < n) return;

      this.tabSize = n;
      if (view != null) {
        view.scrollToLine(n);
      }
    }
  }

  public int getWhitespaces() {
    return this.whitespaces;
  }

  /**
   * Accepts 0 to 2, which match the three options EditorSettingsPanel offers; any other value is
   * ignored.
   */
  public void setWhitespaces(int n, @Nullable EditorGroup view) {
    if (n != this.whitespaces) {
      if (n < 0) return;
      if (2 < n) return;

      this.whitespaces = n;
      if (view != null) {
        view.selectLine(n);
      }
    }
  }

  public boolean isShowLineNumbers() {
    return this.showLineNumbers.getValue();
  }

  public void setShowLineNumbers(boolean flag) {
    this.showLineNumbers.setValue(flag);
  }

  public ObservableBoolean getLineNumbersFlag() {
    return this.showLineNumbers;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) {
    writer.putInt("tabSize", this.tabSize);
    writer.putInt("whitespaces", this.whitespaces);
    writer.putBoolean("showLineNumbers", this.showLineNumbers.getValue());
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    // Goes through the setter, so a stored value outside 1 to 16 leaves the current tab size in
    // place.
    this.setTabSize(reader.getInt("tabSize", this.tabSize), null);
    // without a "whitespaces" value, fall back to the boolean "showWhitespaces" value
    this.setWhitespaces(
        reader.getInt(
            "whitespaces",
            reader.getBoolean("showWhitespaces", false) ? 1 : 0),
        null);
    this.showLineNumbers.setValue(
        reader.getBoolean("showLineNumbers", this.showLineNumbers.getValue()));
  }
}
