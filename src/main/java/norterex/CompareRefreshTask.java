/*
 * Reload action: executing it calls the editor's onRefresh, which recompares both sides through
 * runOnUi and keeps the scroll position.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CompareRefreshTask extends UiAction {

  private final CompareEditor editor;

  public CompareRefreshTask( @NotNull CompareEditor editor ) {
    if( editor == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null",
                                                         new Object[]{ "0" } ) );
    } else {
      this.editor = editor;
    }
  }

  @Override
  protected void executeAction() {
    this.editor.onRefresh();
  }
}
