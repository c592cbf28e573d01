package norterex;

import java.util.List;

import org.dts.spell.dictionary.SpellDictionary;

/**
 * Interface for various spell checking algorithms.
 */
public interface SpellCheckSource
{
  /**
   * Returns tokens of the given text for checking.
   */
  List tokenize( String string );

  /**
   * Dictionary matching this source's tokens.
   */
  SpellChecker getDictionary();
}
