package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Table column showing each entry's language name; items must be SyntaxHighlightingSettingsEntry or the cast fails.
 */
class LanguageNameProvider extends TextOrderedColumn {

  final LanguageSettingsPanel owner;

  LanguageNameProvider(LanguageSettingsPanel panel, String label) {
    super(label);
    this.owner = panel;
  }

  public String getLanguageName(@NotNull SyntaxHighlightingSettingsEntry item) {
    return item.getLanguage();
  }

  @Override
  public String computeText(@NotNull Object item) {
    return
        getLanguageName((SyntaxHighlightingSettingsEntry) item);
  }
}
