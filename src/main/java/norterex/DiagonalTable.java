package norterex;

/**
 * The furthest x a Myers diff search has reached on each diagonal k. The table holds the
 * diagonals from the start diagonal minus size to the start diagonal plus size, and one more on
 * each side for the neighbours a step reads.
 */
public class DiagonalTable {
  private final int size;
  private final int[] values;
  private int start;

  public DiagonalTable(int size) {
    this.size = size;
    this.values = new int[2 * size + 3];
  }

  /**
   * Sets the diagonal the search starts on, which the table is centred on.
   */
  public void setFirst(int k) {
    start = k;
  }

  public int get(int k) {
    return values[k - start + size + 1];
  }

  public void set(int k, int x) {
    values[k - start + size + 1] = x;
  }
}
