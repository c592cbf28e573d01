/*
 * Drives one direction of a diagonal edit-path search over a table that maps each diagonal k to an
 * x position, where y is always x - k. Callers call start once, which resets the state and lets
 * the subclass seed the table, then call step for each cost and diagonal. Each step asks the
 * subclass for an entry point, records it as the mid point, slides along matching lines, and
 * stores the end x back in the table so the next cost round can build on it.
 */
package norterex;

abstract class DiagonalSearch {
  private final DiagonalTable table;
  private int midX;
  private int midDiagonal;
  private int prevX;
  private int prevY;
  private int lastX;
  private int lastY;

  protected abstract int pickX(DiagonalTable table, int k, int dist);

  protected abstract int snake(DiffSource sequeces, int x, int y) throws DiffCancelledException;

  protected abstract void init(DiffSource seq, DiagonalTable table);

  protected DiagonalSearch(DiagonalTable table) {
    this.table = table;
  }

  public final int xAt(int k) {
    return table.get(k);
  }

  public final int diagonalAt(int k) {
    // Gives y, not a diagonal: with x = 5 on k = 2 this returns 3.
    return table.get(k) - k;
  }

  public final int getMidX() {
    return midX;
  }

  public final int getMidDiagonal() {
    return midDiagonal;
  }

  public final void step(DiffSource seq, int dist, int k) throws DiffCancelledException {
    prevX = lastX;
    prevY = lastY;

    int x = pickX(table, k, dist);
    int y = x - k;

    // The entry point is kept before the snake moves it, so midDiagonal holds that point's y
    // coordinate rather than a diagonal index.
    midX = x;
    midDiagonal = y;

    x = snake(seq, x, y);
    y = x - k;

    // The table holds x after the snake, which later pickX calls read as their starting point.
    table.set(k, x);

    lastX = x;
    lastY = y;
  }

  public final void start(DiffSource seq) {
    prevX = -1;
    prevY = -1;
    lastX = -1;
    lastY = -1;
    init(seq, table);

  }

  public final void render(DiffSource seq, int start, int end) {
    StringBuffer[] buf = new StringBuffer[seq.getRightLength() + 1];

    for (int i = 0; i < buf.length; i++) {
      buf[i] = new StringBuffer(seq.getLeftLength() + 1);
      buf[i].append('.');
      for (int j = 0; j < seq.getLeftLength(); j++) {
        buf[i].append(i >= 1 && i <= seq.getRightLength() ? '*' : '.');
      }
    }

    for (int k = start; k <= end; k++) {
      int x = xAt(k);
      int dist = diagonalAt(k);
      if (x >= 0 && dist >= 0 && dist < buf.length && x < buf[dist].length())
        buf[dist].setCharAt(x, String.valueOf(Math.abs(k % 9)).charAt(0));
    }
  }
}
