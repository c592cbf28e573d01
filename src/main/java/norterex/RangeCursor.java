/*
 * Walks a copied list of DiffLineRange, removing each range as it becomes current: start and stop
 * hold its left span, current and currentEnd its right span, previousEnd and previousStop the ends
 * of the range before it. consumeUpTo eats into the current range, while getLineAt and sliceAt
 * project right positions before it onto left lines. When the list runs out all four position
 * fields become Integer.MAX_VALUE, which hasMore tests.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

final class RangeCursor {
  private final List ranges;
  private int start = -1;
  private int stop = -1;
  private int current = -1;
  private int currentEnd = -1;
  private int previousEnd;
  private int previousStop;

  public RangeCursor(List list) {
    this.ranges = new ArrayList(list);
    this.advance();
  }

  public boolean hasMore() {
    return current < Integer.MAX_VALUE;
  }

  public int getStart() {
    return start;
  }

  public int getCurrent() {
    return this.current;
  }

  public int getCurrentEnd() {
    return currentEnd;
  }

  public int consumeUpTo(int other) {
    Assertions.check(other <= this.currentEnd);
    Assertions.check(other - this.current + 1 >= 0);
    int count = stop - start + 1;
    // e.g. left 10-14, right 20-24: consumeUpTo(22) gives consumed 3, returns 12 and leaves left
    // 13-14, right 23-24. A left span too short for the consumed part floors at start-1, an empty
    // span.
    int consumed = count - (this.currentEnd - other);
    int newStop = Math.max(this.start + consumed - 1, this.start - 1);
    if (this.currentEnd >= other + 1) {
      this.start = newStop + 1;
      this.current = other + 1;
    } else {
      this.advance();
    }

    return newStop;
  }

  public int getLineAt(int other) {
    Assertions.check(other <= this.current);
    Assertions.check(other > this.previousStop);
    if (this.start != Integer.MAX_VALUE && this.current != Integer.MAX_VALUE) {
      return Math.max(this.previousEnd + 1, this.start - (this.current - other));
    } else {
      int delta = other - this.previousStop;
      return this.previousEnd + delta;
    }
  }

  public int sliceAt(int start, int count) {
    Assertions.check(start + count - 1 < this.current);
    int r = this.getLineAt(start);
    int delta = count - 1;
    int end = r + delta;
    if (this.start == Integer.MAX_VALUE) {
      Assertions.check(this.current == Integer.MAX_VALUE);
      return end;
    } else {
      // Capped just before the current range's left start so a projected slice never overlaps it.
      return Math.min(end, this.start - 1);
    }
  }

  private void advance() {
    // The constructor's first call copies the initial -1 values, so the gap before the first range
    // begins after left and right -1.
    this.previousEnd = this.stop;
    this.previousStop = this.currentEnd;
    if (this.ranges.isEmpty()) {
      this.current = Integer.MAX_VALUE;
      this.currentEnd = Integer.MAX_VALUE;
      this.start = Integer.MAX_VALUE;
      this.stop = Integer.MAX_VALUE;
    } else {
      DiffLineRange range = (DiffLineRange)ranges.remove(0);
      this.start = range.getLeftStart();
      this.stop = range.getLeftEnd();
      this.current = range.getRightStart();
      this.currentEnd = range.getRightEnd();
    }

  }
}
