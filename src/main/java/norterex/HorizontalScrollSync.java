package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Links horizontal scroll bar states across multiple text editors.
 */
public final class HorizontalScrollSync {

  /**
   * Performs scroll synchronization for the given editors.
   *
   * @param editors The editors to synchronize.
   */
  public static void linkScrollBars( @NotNull TextEditorPane... editors ) {
    for( TextEditorPane pane : editors ) {
      // A fresh copy per editor, so each listener owns its own target list without the source
      // editor.
      List<TextEditorPane> others = new ArrayList<>( Arrays.asList( editors ) );
      others.remove( pane );
      // Each editor gets a listener that drives all the others, so n editors get n listeners.
      new ScrollSyncListener( pane, others );
    }
  }

}
