package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Table column showing each entry's file patterns; items must be SyntaxHighlightingSettingsEntry or the cast fails.
 */
class LanguagePatternsProvider extends TextOrderedColumn {

  final LanguageSettingsPanel owner;

  LanguagePatternsProvider(LanguageSettingsPanel panel, String label) {
    super(label);
    this.owner = panel;
  }

  public String getPatterns(@NotNull SyntaxHighlightingSettingsEntry item) {
    return item.getPattern();
  }

  @Override
  public String computeText(@NotNull Object item) {
    return
        getPatterns((SyntaxHighlightingSettingsEntry) item);
  }
}
