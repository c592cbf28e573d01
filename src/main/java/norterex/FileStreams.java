/*
 * Immutable bundle of the two streams to compare, plus flags for which side may be edited, whether
 * an EOL style is reported even when it matches, and whether Git's line ending is applied when
 * reading. Either stream may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class FileStreams {

  public final InputStreamSource left;
  public final InputStreamSource right;
  public final boolean leftEditable;
  public final boolean rightEditable;
  public final boolean showEolChange;
  public final boolean useGitLineSeparators;

  public FileStreams( @Nullable InputStreamSource left,
                      @Nullable InputStreamSource right,
                      boolean leftEditable,
                      boolean rightEditable,
                      boolean showEolChange,
                      boolean useGitLineSeparators ) {
    this.left = left;
    this.right = right;
    this.leftEditable = leftEditable;
    this.rightEditable = rightEditable;
    this.showEolChange = showEolChange;
    this.useGitLineSeparators = useGitLineSeparators;
  }

}
