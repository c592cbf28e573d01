/*
 * Style applier that nulls the foreground of each style range, so the styled text keeps the
 * widget's foreground color.
 */
package norterex;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

class NoForegroundStyledText extends StyleRangeApplier {

  final LineHighlighter owner;

  NoForegroundStyledText( LineHighlighter owner, StyledText widget ) {
    super( widget );
    this.owner = owner;
  }

  @Override
  protected void applyStyle( StyleRange style ) {
    style.foreground = null;
  }
}
