/*
 * Selectable menu item for one dictionary. On execution it makes that dictionary the active one
 * and runs the callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SelectDictionaryAction
  extends UiAction
{
  private final DictionaryEntry dictionaryRef;
  private final SpellCheckSettings manager;
  private final Callback callback;

  public SelectDictionaryAction( @NotNull DictionaryEntry dictionaryRef, @NotNull SpellCheckSettings manager, @NotNull Callback callback ) {
    super();

    this.manager = manager;
    this.dictionaryRef = dictionaryRef;
    this.callback = callback;

    setName( dictionaryRef.getName() );
    setSelectable( true );
    // Checked only when the active dictionary is this very instance; an equal but separate entry
    // leaves it unchecked.
    setSelected( manager.getActiveDictionary() == dictionaryRef );
  }

  @Override
  protected void executeAction() {
    manager.setActiveDictionary( dictionaryRef );

    callback.run();
  }
}
