package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Table column showing each entry's language name; items must be LanguageEntry or the cast fails.
 */
class LanguageNameProvider extends DelegatingComparator {

  final LanguageSettingsPanel owner;

  LanguageNameProvider(LanguageSettingsPanel panel, String label) {
    super(label);
    this.owner = panel;
  }

  public String getLanguageName(@NotNull LanguageEntry item) {
    return item.getLanguageName();
  }

  @Override
  public String computeText(@NotNull Object item) {
    return
        getLanguageName((LanguageEntry) item);
  }
}
