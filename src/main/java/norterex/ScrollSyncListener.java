/*
 * Keeps the other editors' horizontal scroll positions proportional to one editor's. Mouse, key,
 * resize and scroll-bar selection events, plus the editor's scroll listener, all go to
 * handleEvent. It defers the work through a DeferredRunner, and the deferred task maps the pixel
 * offset into each other editor's scrollable range.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.Nullable;

/**
 * Listens to scroll events on one editor and applies its horizontal
 * position to the other editors.
 */
class ScrollSyncListener
    implements Listener {
  /**
   * Starts at -1 so that the first deferred run propagates the offset.
   */
  private int lastPixel = -1;

  public ScrollSyncListener( TextEditorPane editor, List others ) {
    this.editor = editor;
    this.others = others;

    StyledText st = editor.getStyledText();
    Assertions.checkNotNull( st.getHorizontalBar() );

    st.addListener( SWT.MouseDown, this );
    st.addListener( SWT.MouseMove, this );
    st.addListener( SWT.MouseUp, this );
    st.addListener( SWT.KeyDown, this );
    st.addListener( SWT.KeyUp, this );
    st.addListener( SWT.Resize, this );

    st.getHorizontalBar().addListener( SWT.Selection, this );

    // Passes null, which handleEvent never reads.
    editor.addScrollListener( sl -> handleEvent( null ) );

    updateQueue = new DeferredRunner( 0, editor );
  }

  private final TextEditorPane editor;

  private final List         others;

  private final DeferredRunner updateQueue;

  @Override
  public void handleEvent( @Nullable Event e ) {
    updateQueue.submit(
        () -> {
          StyledText st = editor.getStyledText();
          if( st.isDisposed() ) {
            return;
          }

          int pixel = st.getHorizontalPixel();
          if( pixel == lastPixel ) {
            return;
          }

          lastPixel = pixel;

          ScrollBar sb = st.getHorizontalBar();
          // Scrollable range is maximum minus thumb: for example 1000 − 200 = 800. interpolate
          // maps the pixel from 0..800 into the other editor's 0..(maximum − thumb).
          int range = sb.getMaximum() - sb.getThumb();

          for( Object other1 : others ) {
            TextEditorPane other = (TextEditorPane) other1;
            StyledText ost = other.getStyledText();
            ScrollBar osb = ost.getHorizontalBar();

            int npixel = ScrollSynchronizer.interpolate( pixel, 0, range, 0,
                osb.getMaximum() - osb.getThumb() );
            ost.setHorizontalPixel( npixel );
            // redraw followed by update repaints right away instead of waiting for the next paint
            // cycle.
            ost.redraw();
            ost.update();
          }
        }
    );
  }

}
