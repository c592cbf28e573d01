/*
 * Immutable pair of left and right bounds, each with its own editable flag, fixed at construction.
 */
package norterex;

public final class LinePair {

  public final RectBounds left;
  public final RectBounds right;
  public final boolean leftEditable;
  public final boolean rightEditable;

  public LinePair( RectBounds left, RectBounds right, boolean leftEditable, boolean rightEditable ) {
    this.left = left;
    this.right = right;
    this.leftEditable = leftEditable;
    this.rightEditable = rightEditable;
  }
}
