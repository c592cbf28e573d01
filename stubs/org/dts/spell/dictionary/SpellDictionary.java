/*
 * Stand-in for org.dts.spell.dictionary.SpellDictionary, which no package registry serves:
 * a word list that accepts words, suggests corrections and takes new words.
 */
package org.dts.spell.dictionary;

import java.util.List;

public interface SpellDictionary {

  boolean isCorrect(String word);

  List<String> getSuggestions(String word);

  void addWord(String word) throws SpellDictionaryException;
}
