/*
 * Finds matching line runs between the left and right sides of a DiffSource and reports each run
 * to a DiffListener through markEqual. diff works by divide and conquer. For each window, the
 * searcher returns an edit distance and a middle snake. A cost of one is handled directly. Larger
 * costs split the window into the part before the snake, the snake itself and the part after it,
 * recursing on the two outer parts. The single DiffWindow is narrowed in place and restored
 * afterwards.
 */
package norterex;

public class DiffRunner {
  private final DiffSource sequence;
  private final DiffListener editor;
  private final DiffSearcher searcher;

  public DiffRunner(DiffSource sequence, DiffListener editor, int maxSearchCost) {
    // The constructor rejects search costs below two.
    Assert.check(maxSearchCost >= 2);

    this.sequence = sequence;
    this.editor = editor;
    this.searcher = new DiffSearcher(sequence.getLeftLength(), sequence.getRightLength(), maxSearchCost);
  }

  public void run() throws DiffCancelledException {
    diff(new DiffWindow(sequence));
  }

  private void diff(DiffWindow w) throws DiffCancelledException {
    int lengthA = w.getLeftLength();
    int lengthB = w.getRightLength();

    // If either side is empty, no line can match, so nothing is reported.
    if (lengthA < 1 || lengthB < 1)
      return;

    int dist = searcher.search(w);

    // A distance of zero or less is taken to mean the whole window matches line for line.
    if (dist <= 0) {
      diffRange(w, 1, lengthA, 1, lengthB);
      return;
    }
    int startX = searcher.getSnake().getStartX();
    int startY = searcher.getSnake().getStartY();
    int endX = searcher.getSnake().getEndX();
    int endY = searcher.getSnake().getEndY();

    if (dist == 1) {
      // The right side has one extra line at startY. For example, with startX 2 and startY 3, left
      // 1..2 matches right 1..2, then left 3..endX matches right 4..endY.
      if (lengthB == lengthA + 1) {
        diffRange(w, 1, startX, 1, startY - 1);
        diffRange(w, startX + 1, endX, startY + 1, endY);
      } else if (lengthA == lengthB + 1) {
        diffRange(w, 1, startX - 1, 1, startY);
        diffRange(w, startX + 1, endX, startY + 1, endY);
      } else {
        // A distance of one with any other length difference fails this assertion.
        Assert.check(false);
      }
    } else {
      int startA = w.getStartA();
      int startB = w.getStartB();
      int endA = w.getEndA();
      int endB = w.getEndB();
      try {
        // recurse into the part before the middle snake, the snake itself and the part after it
        w.setRange(startA, startA + startX - 1, startB, startB+startY-1);
        diff(w);
        // The full range must be restored first, because diffRange offsets its indices by the
        // window's current start.
        w.setRange(startA, endA, startB, endB);
        diffRange(w, 0 + startX + 1, endX, 0 + startY + 1, endY);
        w.setRange(startA + endX - 1 + 1, endA, startB + endY - 1 + 1, endB);
        diff(w);
      } finally {
        w.setRange(startA, endA, startB, endB);
      }
    }
  }

  private void diffRange(DiffWindow w,
                        int fromA,
                        int toA,
                        int fromB,
                        int toB) throws DiffCancelledException {
    // Both ranges must have the same length. This is checked before the empty-range return, so an
    // empty range such as 3..2 must also match on both sides.
    Assert.check(toA - fromA == toB - fromB);

    if (fromA > toA || fromB > toB)
      return;

    for (int k = 0; k < toA - fromA; k++)
      Assert.check(w.normalizedLinesEqual(fromA + k, fromB + k));

    // Window-relative indices start at 1, so they are shifted to absolute ones and then lowered by
    // one more for the listener. For example, startA 5 and fromA 1 give lowA 5, and markEqual
    // receives 4.
    int lowA = w.getStartA() + fromA - 1;
    int highA = w.getStartA() + toA - 1;
    int lowB = w.getStartB() + fromB - 1;
    int highB = w.getStartB() + toB - 1;
    editor.markEqual(lowA - 1, highA - 1, lowB - 1, highB - 1);
  }
}
