/*
 * Dialog for editing the file patterns of one syntax-highlighting language entry. setValue fills a
 * single-line text field from the entry's pattern. consumeValue writes the field's text back into
 * that same entry and passes the entry to the output. A null item fails the not-null check, so
 * only editing is possible, never creating. createContent must run before loading or consuming,
 * because it creates the text field.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LanguagePatternsPage extends ValueShellBase {

  private TextEntryField patternsEditor;

  public LanguagePatternsPage(String languageName, @NotNull DialogParent context) {
    // A null language name gives the dialog the title "Default".
    super(
        languageName != null ?
            "Language: " + languageName :
            "Default",
        LanguagePatternLabels.getMessage(),
        "File Patterns",
        context);
  }

  protected void loadValue(@NotNull SyntaxHighlightingSettingsEntry entry) {
    this.patternsEditor.setValue(entry.getPattern());
  }

  @Override
  protected void onReady() {
    this.patternsEditor.focus();
  }

  protected void editOrCreate(@Nullable SyntaxHighlightingSettingsEntry entry, ObjectConsumer output) {
    SyntaxHighlightingSettingsEntry checkedEntry = (SyntaxHighlightingSettingsEntry) Assertions.checkNotNullWithContext(entry, "Only edit is supported");
    // The entry is changed in place before it is handed to the output.
    checkedEntry.setPattern(this.patternsEditor.getTextOrNull());
    output.consume(checkedEntry);
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    Composite top = WidgetFactory.createOutlinedComposite(parent);
    this.patternsEditor =
        TextEntryField.createSingleLine(
            LanguagePatternLabels.getPatternsLabel(),
            top);
    GridLayoutHelper helper = GridLayoutHelper.createGrid(top);
    helper.addColumnScaled();
    helper.addColumnPadding();
    helper.addColumnGrow();
    helper.addRowFixed();
    helper.addColumnFixed();
    helper.addRowFixed();
    helper.placeItem(this.patternsEditor, 0, 0);
    // Places the wrapped hint label, in the small font, at column 2, row 2, with a width of 400
    // scaled by the DPI factor of the composite.
    helper.place(
        TextControls.createWrappedLabel(
            LanguagePatternLabels.getHint(),
            UiThread.getEventQueue().getSmallFont(),
            400 * DpiUtil.getDpiFactor(top),
            top),
        2,
        2);
    return top;
  }

  @Override
  protected void consumeValue(@Nullable Object item, ObjectConsumer output) {
    editOrCreate((SyntaxHighlightingSettingsEntry) item, output);
  }

  @Override
  protected void setValue(@NotNull Object value) {
    loadValue((SyntaxHighlightingSettingsEntry) value);
  }
}
