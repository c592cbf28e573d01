/*
 * Selectable menu item that switches the settings to the best matching official dictionary and
 * then runs the callback. It is checked when that mode is already on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class UseBestMatchingAction
  extends UiAction
{
  private final Callback callback;
  private final SpellCheckSettings manager;

  public UseBestMatchingAction( @NotNull SpellCheckSettings manager, @NotNull Callback callback ) {
    super();

    this.manager = manager;
    this.callback = callback;

    setName( "Use Best Matching" );
    setSelectable( true );
    setSelected( manager.isUsingOnlyBestOfficial() );
  }

  @Override
  protected void executeAction() {
    manager.useOnlyBestOfficial();

    callback.run();
  }
}
