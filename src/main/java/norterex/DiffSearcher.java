package norterex;

import java.util.Arrays;

/**
 * Finds the middle snake of a shortest edit script between the two sides of a {@link DiffWindow},
 * as in Myers' linear-space diff: a search forward from the start and one backward from the end
 * run at once, one edit further each round, until they meet. {@link DiffRunner} splits the window
 * at the snake and recurses into both halves.
 * <p>
 * After maxCost rounds the search gives up and reports an empty snake at the furthest point
 * either search has reached, so that very different inputs still finish in bounded time, with a
 * script that may then be longer than the shortest one.
 */
public final class DiffSearcher {
  private final int maxCost;
  private final int offset;
  /** Furthest x reached from the start on each diagonal k = x - y, at index offset + k. */
  private final int[] forward;
  /** Furthest distance from the end reached on each backward diagonal, at index offset + k. */
  private final int[] backward;
  private final DiffSnake snake = new DiffSnake();

  /**
   * The lengths are the largest the searched windows may have; they size the work arrays.
   */
  public DiffSearcher(int lengthA, int lengthB, int maxCost) {
    Assert.check(lengthA >= 0 && lengthB >= 0 && maxCost >= 1);
    this.maxCost = maxCost;
    this.offset = (lengthA + lengthB + 1) / 2 + 1;
    this.forward = new int[2 * offset + 1];
    this.backward = new int[2 * offset + 1];
  }

  /**
   * The snake found by the last {@link #search}: points count the lines consumed from the start
   * of the window.
   */
  public DiffSnake getSnake() {
    return snake;
  }

  /**
   * Searches the window and returns the length of the shortest edit script, 0 when both sides
   * are equal; the middle snake is then available from {@link #getSnake()}. For a script of
   * length 1 the snake is the one after the single edit, and it reaches the end of the window.
   * When the search gives up, the result is at least 2 and the snake is an empty split point
   * that leaves a non-empty part on each side.
   */
  public int search(DiffWindow w) throws DiffCancelledException {
    int n = w.getLeftLength();
    int m = w.getRightLength();
    int maxD = (n + m + 1) / 2;
    Assert.check(maxD + 1 <= offset);
    int delta = n - m;
    boolean odd = (delta & 1) != 0;
    // Only this part of the arrays is used for this window; the rest may hold older values.
    int low = offset - maxD - 1;
    int high = offset + maxD + 1;
    Arrays.fill(forward, low, high + 1, -1);
    Arrays.fill(backward, low, high + 1, -1);
    forward[offset + 1] = 0;
    backward[offset + 1] = 0;
    // Diagonals that ran off the right or bottom edge are dropped from later rounds.
    int k1start = 0;
    int k1end = 0;
    int k2start = 0;
    int k2end = 0;
    // Furthest point reached so far, by lines consumed on both sides, for giving up.
    int bestX = 0;
    int bestY = 0;
    int bestProgress = -1;

    for (int d = 0; d <= maxD; d++) {
      if (d > maxCost) {
        return giveUp(n, m, bestX, bestY, d);
      }

      for (int k1 = -d + k1start; k1 <= d - k1end; k1 += 2) {
        int i = offset + k1;
        int x;
        if (k1 == -d || (k1 != d && forward[i - 1] < forward[i + 1])) {
          x = forward[i + 1];
        } else {
          x = forward[i - 1] + 1;
        }
        int y = x - k1;
        int startX = x;
        int startY = y;
        while (x < n && y < m && w.normalizedLinesEqual(x + 1, y + 1)) {
          x++;
          y++;
        }
        forward[i] = x;
        if (x > n) {
          k1end += 2;
        } else if (y > m) {
          k1start += 2;
        } else {
          if (x + y > bestProgress) {
            bestProgress = x + y;
            bestX = x;
            bestY = y;
          }
          if (odd) {
            int j = offset + delta - k1;
            if (j >= low && j <= high && backward[j] != -1 && x >= n - backward[j]) {
              snake.set(startX, startY, x, y);
              return 2 * d - 1;
            }
          }
        }
      }

      for (int k2 = -d + k2start; k2 <= d - k2end; k2 += 2) {
        int i = offset + k2;
        int x;
        if (k2 == -d || (k2 != d && backward[i - 1] < backward[i + 1])) {
          x = backward[i + 1];
        } else {
          x = backward[i - 1] + 1;
        }
        int y = x - k2;
        int startX = x;
        int startY = y;
        // x and y count the lines consumed from the end here.
        while (x < n && y < m && w.normalizedLinesEqual(n - x, m - y)) {
          x++;
          y++;
        }
        backward[i] = x;
        if (x > n) {
          k2end += 2;
        } else if (y > m) {
          k2start += 2;
        } else {
          if (x + y > bestProgress) {
            bestProgress = x + y;
            bestX = n - x;
            bestY = m - y;
          }
          if (!odd) {
            int j = offset + delta - k2;
            if (j >= low && j <= high && forward[j] != -1 && forward[j] >= n - x) {
              snake.set(n - x, m - y, n - startX, m - startY);
              return 2 * d;
            }
          }
        }
      }
    }

    // The searches always meet within maxD rounds; this only guards against endless recursion.
    return giveUp(n, m, bestX, bestY, maxD + 1);
  }

  /**
   * Reports an empty snake at (x, y), moved to the middle when it would leave one part of the
   * window empty and the other the whole window.
   */
  private int giveUp(int n, int m, int x, int y, int d) {
    if (x + y <= 0 || x + y >= n + m) {
      x = (n + 1) / 2;
      y = m / 2;
    }
    snake.set(x, y, x, y);
    return Math.max(2, 2 * d);
  }
}
