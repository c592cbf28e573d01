/*
 * Keeps persisted per-language file-pattern entries and a map of token style colors. reload brings
 * the entries in line with the languages from ContentHistory. findLanguage and commonLanguage pick
 * a language for file names by the first matching entry, and getStyle reads the colors that
 * readFrom loads for each TextStyle2.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NameFormatter implements Persistable
{

private final ObservableItemList entries = new ObservableItemList();
/**
 * Maps TextStyle2 to RgbColor; only readFrom fills it.
 */
private final Map hLst = new HashMap();

public static void register(DefaultRegistry registry)
{
  registry.register("SyntaxHighlightingSettings", NameFormatter.class, NameFormatter::new);
  registry.register("SyntaxHighlightingSettingsEntry", SyntaxHighlightingSettingsEntry.class, SyntaxHighlightingSettingsEntry::new);
}

// Adds an entry for every known language that has none yet and drops entries of languages no longer known.
public void reload(){
  // Existing entries are looked up by language so their patterns are kept; when two entries share
  // a language, the later one takes the slot.
  HashMap existing = new HashMap();

  for(SyntaxHighlightingSettingsEntry entry : (Iterable<SyntaxHighlightingSettingsEntry>) this.entries) {
    existing.put(entry.getLanguage(), entry);
  }

  HashSet found = new HashSet();

  for(BlockSplit merger : ContentHistory.getAll()) {
    String lang = (String) merger.getFirst();
    SyntaxHighlightingSettingsEntry entry = (SyntaxHighlightingSettingsEntry)existing.get(lang);
    if (entry != null) {
      found.add(entry);
    } else {
      entry = new SyntaxHighlightingSettingsEntry();
      entry.setLanguage(lang);
      found.add(entry);
      // A new entry gets a pattern built from the extension list, e.g. java and jav give "*.java,
      // *.jav"; an empty list gives an empty pattern.
      StringBuilder pattern = new StringBuilder();

      for(String ext : (List<String>) merger.getSecond()) {
        if (pattern.length() > 0) {
          pattern.append(", ");
        }

        pattern.append("*.");
        pattern.append(ext);
      }

      entry.setPattern(pattern.toString());
      this.entries.add(entry);
    }
  }

  // Drops entries that were not collected in found, such as those whose language no longer exists.
  this.entries.retainAll(found);
}

@Nullable
public String findLanguage(String filename) {
  // Entries are tried in list order, and the first match wins.
  for(SyntaxHighlightingSettingsEntry entry : (Iterable<SyntaxHighlightingSettingsEntry>) this.entries) {
    if (entry.matches(filename)) {
      return entry.getLanguage();
    }
  }

  return null;
}

@Nullable
public String commonLanguage(@Nullable String filename1, @Nullable String filename2) {
  if (filename1 != null && filename2 != null) {
    String lang1 = this.findLanguage(filename1);
    String lang2 = this.findLanguage(filename2);
    // Returns null when the languages differ, and also when neither file matches any entry.
    return Objects.equals(lang1, lang2) ? lang1 : null;
  } else {
    return null;
  }
}

@NotNull
public RgbColor getStyle(TextStyle2 tokenCode, RgbColor dlt) {

  RgbColor color1 = (RgbColor) hLst.get(tokenCode);
  RgbColor color = color1 != null ? color1 : dlt;
  return color;
}

public ObservableItemList getEntries() {

  return this.entries;
}

@Override
public void writeTo(@NotNull ValueWriter writer) throws DataException {

  writer.putList("entries", this.entries);
}

@Override
public void readFrom(@NotNull ValueReader reader) throws DataException {

  reader.getList("entries", this.entries);
  Iterator color = TextStyle2.values.iterator();

  while(color.hasNext()) {
    TextStyle2 tokenCode = (TextStyle2)color.next();
    // Each style reads the key "color-" plus its name, e.g. "color-keyword", and passes the
    // current map value as the default.
    RgbColor color1 = RgbColor.load(reader, "color-" + tokenCode.getName(), (RgbColor) hLst.get(tokenCode));
    hLst.put(tokenCode, color1);
  }
}
}
