/*
 * Captures the slice of a TextLayout's text between start and end, both inclusive, together with
 * the style in effect at start.
 */
package norterex;

import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

final class StyledSegment {
  public String text;

  public int start;

  public final TextStyle style;
  public boolean flagged;

  public StyledSegment(int start, int end, TextLayout layout) {
    this.start = start;
    this.text = layout.getText().substring(start, end + 1);
    this.style = layout.getStyle(start);
  }

  @Override
  public String toString() {
    return text;
  }

  /**
   * The end is inclusive; for example, start 3 with text "abc" gives 5.
   */
  public int getEnd() {
    return start + text.length() - 1;
  }
}
