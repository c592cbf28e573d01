/*
 * Pairs two line arrays as the left and right side of a comparison: lengths and lines are read
 * straight from the arrays, and createSequence hands both to LineSequence2.create with the
 * caller's cancel checker.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BlockLines implements TextSequence {
  private final String[] linesA;
  private final String[] linesB;

  /**
   * The arrays are kept by reference, so later changes to them show through every getter.
   */
  public BlockLines(String[] linesA, String[] linesB) {
    this.linesA = linesA;
    this.linesB = linesB;
  }

  @Override
  @NotNull
  public LineSequence2 createSequence(@NotNull CancelChecker checker) {
    LineSequence2 seq = LineSequence2.create(linesA, linesB, checker);
    return seq;
  }

  @Override
  public int getLeftLength() {
    return linesA.length;
  }

  @Override
  public int getRightLength() {
    return linesB.length;
  }

  @Override
  @NotNull
  public String getLeftLine(int index) {
    String str = linesA[index];
    return str;
  }

  @Override
  @NotNull
  public String getRightLine(int index) {
    String str = linesB[index];
    return str;
  }
}
