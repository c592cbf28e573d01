/*
 * One persisted pairing of a comma-separated file pattern with a language name; matches tests a
 * file name against the pattern after PathUtils normalizes the case of both.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SyntaxHighlightingSettingsEntry implements Persistable {

  private String pattern; private String language;

  public boolean matches(String file) {
    // The matcher is rebuilt on every call, so a new pattern takes effect at once.
    AnyOfMatcher matcher = new AnyOfMatcher(PathUtils.normalizeCase(this.pattern), ',');

    return matcher.doesMatch(PathUtils.normalizeCase(file));
  }

  public String getPattern() {
    return this.pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public String getLanguage() {
    return this.language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) {
    writer.putString("pattern", this.pattern);
    writer.putString("language", this.language);
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    // The current values are passed as defaults for absent keys.
    this.pattern = reader.getString("pattern", this.pattern);
    this.language = reader.getString("language", this.language);
  }
}
