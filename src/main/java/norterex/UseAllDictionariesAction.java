/*
 * Selectable menu item that switches the settings to use every dictionary and then runs the
 * callback. It is checked when that mode is already on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class UseAllDictionariesAction
  extends UiAction
{
  private final Callback callback;
  private final SpellCheckSettings manager;

  public UseAllDictionariesAction( @NotNull SpellCheckSettings manager, @NotNull Callback callback ) {
    super();

    this.manager = manager;
    this.callback = callback;

    setName( "Use All" );
    setSelectable( true );
    setSelected( manager.isUsingAllDictionaries() );
  }

  @Override
  protected void executeAction() {
    manager.useAllDictionaries();

    callback.run();
  }
}
