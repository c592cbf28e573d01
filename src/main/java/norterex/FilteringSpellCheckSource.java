/*
 * Spell-check source that hides path-like and dotted tokens before passing the text to a delegate.
 * Each hidden token is replaced by a run of spaces of the same length, so positions in the
 * delegate's tokens still match the original string.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.dts.spell.dictionary.SpellDictionary;
import org.jetbrains.annotations.NotNull;

/**
 * Text filter for filtering unspellable tokens.
 */
public class FilteringSpellCheckSource
  implements SpellCheckSource
{
  private final SpellCheckSource delegate;

  public FilteringSpellCheckSource( @NotNull SpellCheckSource delegate ) {
    this.delegate = delegate;
  }

  @Override
  public List tokenize( String string ) {
    StringBuilder filtered = new StringBuilder();
    List tokens = TextUtils.splitWithDelimiters( string, " \t\n", true );

    for ( Iterator iterator = tokens.iterator(); iterator.hasNext(); ) {
      String token = (String)iterator.next();

      // Blanks tokens that contain "/" or a dot before their last character. "foo.txt" and "a/b"
      // are blanked, but "end." is kept, because its only dot is its last character.
      if ( token.contains( "/") || (token.contains( "." ) && token.indexOf( '.' ) < token.length() - 1) ) {
        filtered.append( TextUtils.padEnd( "", token.length(), ' ' ) );
      } else {
        filtered.append( token );
      }
    }

    return delegate.tokenize( filtered.toString() );
  }

  @Override
  public SpellChecker getDictionary() {
    return delegate.getDictionary();
  }
}
