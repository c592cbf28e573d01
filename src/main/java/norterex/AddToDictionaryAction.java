/*
 * Menu action, labelled with the add-word text, that adds a word to the spell checker's
 * dictionary. If adding fails, it shows a message without blocking. The callback runs in both
 * cases.
 */
package norterex;

import org.dts.spell.dictionary.SpellDictionaryException;
import org.jetbrains.annotations.NotNull;

final class AddToDictionaryAction
  extends UiAction
{
  private final Callback callback;
  private final SpellChecker dictionary;
  private final String word;
  private final DialogParent parent;

  public AddToDictionaryAction( @NotNull SpellChecker dictionary, @NotNull Callback callback, @NotNull String word, @NotNull DialogParent parent ) {
    this.callback = callback;
    this.dictionary = dictionary;
    this.word = word;
    this.parent = parent;

    setName( SpellStrings.getAddWordLabel() );
  }

  @Override
  protected void executeAction() {
    try {
      dictionary.addWord( word );
    } catch ( SpellDictionaryException e ) {
      // The dialog is asynchronous and does not stop the flow, so the callback below still runs
      // after a failure.
      Dialogs.showMessageAsync( "Spell Check", "Could not add word to dictionary.", "Details: " + e.getMessage(), false, parent );
    }

    callback.run();
  }
}
