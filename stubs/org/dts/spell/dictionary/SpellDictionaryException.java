/*
 * Stand-in for org.dts.spell.dictionary.SpellDictionaryException, which no package registry
 * serves: the error a spell dictionary reports when it cannot store a word.
 */
package org.dts.spell.dictionary;

public class SpellDictionaryException extends Exception {

  public SpellDictionaryException(String message, Throwable cause) {
    super(message, cause);
  }
}
