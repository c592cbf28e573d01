/*
 * Stand-in for org.dts.spell.dictionary.OpenOfficeSpellDictionary, which no package registry
 * serves. It reads an OpenOffice (Hunspell) affix and word-list pair through Lucene's Hunspell
 * and keeps a personal word file: its words count as correct, and added words are appended to it.
 */
package org.dts.spell.dictionary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.hunspell.Dictionary;
import org.apache.lucene.analysis.hunspell.Hunspell;
import org.apache.lucene.store.ByteBuffersDirectory;

public class OpenOfficeSpellDictionary implements SpellDictionary {

  private final Hunspell hunspell;
  private final File personalFile;
  private final Set<String> personalWords = new LinkedHashSet<>();

  /**
   * @param affix        the affix rules (.aff)
   * @param words        the word list (.dic)
   * @param personalFile words of the user's own, one a line, or null
   * @param ignoreCase   whether case is ignored when a word is looked up
   */
  public OpenOfficeSpellDictionary(InputStream affix, InputStream words, File personalFile, boolean ignoreCase) {
    try {
      Dictionary dictionary = new Dictionary(new ByteBuffersDirectory(), "spell", affix, List.of(words), ignoreCase);
      this.hunspell = new Hunspell(dictionary);
      this.personalFile = personalFile;
      if (personalFile != null && personalFile.isFile()) {
        for (String line : Files.readAllLines(personalFile.toPath(), StandardCharsets.UTF_8)) {
          if (!line.isBlank()) {
            personalWords.add(line.trim());
          }
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (ParseException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  @Override
  public boolean isCorrect(String word) {
    return personalWords.contains(word) || hunspell.spell(word);
  }

  @Override
  public List<String> getSuggestions(String word) {
    List<String> result = new ArrayList<>();
    for (String personal : personalWords) {
      if (personal.equalsIgnoreCase(word)) {
        result.add(personal);
      }
    }
    result.addAll(hunspell.suggest(word));
    return result;
  }

  @Override
  public void addWord(String word) throws SpellDictionaryException {
    if (!personalWords.add(word) || personalFile == null) {
      return;
    }
    try {
      Files.writeString(personalFile.toPath(), word + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException e) {
      personalWords.remove(word);
      throw new SpellDictionaryException("Could not write " + personalFile, e);
    }
  }
}
