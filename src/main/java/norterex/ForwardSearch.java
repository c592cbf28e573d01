/*
 * Runs the diagonal search backwards from the end point (lengthA, lengthB). Diagonals are centred
 * on delta = lengthA - lengthB, and snakes slide toward the start while lines match.
 */
package norterex;

final class ForwardSearch extends DiagonalSearch {
  private int delta;
  private int lengthA;
  private int lengthB;

  public ForwardSearch(int lengthA, int lengthB) {
    super(new DiagonalTable(lengthA + lengthB));
  }

  @Override
  protected int pickX(DiagonalTable table, int k, int dist) {
    // Takes the entry point with the smaller x, stepping from diagonal k+1 less one, except on the
    // upper edge k - delta = dist, which can only come from k-1.
    if ((k - (delta)) != (dist) && ((k - (delta)) == (-(dist)) || table.get(k + 1) <= table.get(k - 1)))
      return ((table.get(k + 1)) - 1);
    else
      return table.get(k - 1);
  }

  @Override
  protected int snake(DiffSource sequeces, int x, int y) throws DiffCancelledException {
    while (x > 0 && y > 0 && sequeces.normalizedLinesEqual(x, y)) {
      x--;
      y--;
    }
    return x;
  }

  @Override
  protected void init(DiffSource seq, DiagonalTable table) {
    this.lengthA = seq.getLeftLength();
    this.lengthB = seq.getRightLength();
    delta = (lengthA) - lengthB;
    table.setFirst(delta);
    // At cost zero on diagonal delta, pickX reads this seed, so the search starts at x = lengthA,
    // y = lengthB.
    table.set(delta - 1, (lengthA));
  }

  /**
   * Counts how many lines lie between the point on diagonal k and the end of both sides.
   */
  public int distance(int k) {
    return lengthA - xAt(k) + lengthB - diagonalAt(k);
  }
}
