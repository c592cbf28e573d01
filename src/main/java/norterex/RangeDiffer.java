/*
 * Aligns two lists of DiffLineRange that share a right-side coordinate, cutting that axis into
 * chunks covered by both lists or by one, each becoming a ChunkMatch. A cursor whose range covers
 * a chunk consumes it; the other cursor projects the chunk through its gap. After both cursors are
 * exhausted, the chunks are checked to be ordered on all three spans.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

final class RangeDiffer {
  // Walks both range lists in parallel and emits a chunk for each overlapping or one-sided part.
  public static List diff(List first, List second) {
    List list = new ArrayList();
    RangeCursor cursor1 = new RangeCursor(first);
    RangeCursor cursor2 = new RangeCursor(second);

    while (cursor1.hasMore() || cursor2.hasMore()) {
      int current1 = cursor1.getCurrent();
      int current2 = cursor2.getCurrent();
      if (current1 >= current2 && cursor2.hasMore()) {
        // Both cursors sit at the same right position, so both ranges are consumed up to the
        // nearer end and both sides are exact.
        if (current2 >= current1 && cursor1.hasMore()) {
          int from = cursor2.getCurrent();
          int to = Math.min(cursor2.getCurrentEnd(), cursor1.getCurrentEnd());
          int start1 = cursor1.getStart();
          int end1 = cursor1.consumeUpTo(to);
          int start2 = cursor2.getStart();
          int end2 = cursor2.consumeUpTo(to);
          list.add(new ChunkMatch(new Range(start1, end1), new Range(start2, end2), new Range(from, to), true, true));
          continue;
        }

        int from = cursor2.getCurrent();
        // cursor2 starts first or cursor1 is exhausted; the chunk stops before cursor1's current
        // position and the first side is projected.
        int to = Math.min(cursor2.getCurrentEnd(), cursor1.getCurrent() - 1);
        int count = to - from + 1;
        int start2 = cursor2.getStart();
        int end2 = cursor2.consumeUpTo(to);
        int start1 = cursor1.getLineAt(from);
        int end1 = cursor1.sliceAt(from, count);
        list.add(new ChunkMatch(new Range(start1, end1), new Range(start2, end2), new Range(from, to), false, true));
        continue;
      }

      int from = cursor1.getCurrent();
      // An exhausted cursor2 has current Integer.MAX_VALUE, so to is cursor1's own end. Example:
      // right spans 5-9 and 7-8 yield 5-6 here, 7-8 from both, then 9 here.
      int to = Math.min(cursor1.getCurrentEnd(), cursor2.getCurrent() - 1);
      int count = to - from + 1;
      int start1 = cursor1.getStart();
      int end1 = cursor1.consumeUpTo(to);
      int start2 = cursor2.getLineAt(from);
      int end2 = cursor2.sliceAt(from, count);
      list.add(new ChunkMatch(new Range(start1, end1), new Range(start2, end2), new Range(from, to), true, false));
    }

    ChunkMatch previous = null;
    for (ChunkMatch match : (List<ChunkMatch>)list) {
      if (previous != null) {
        Assertions.check(previous.getFirst().end <= match.getFirst().start);
        Assertions.check(previous.getSecond().end <= match.getSecond().start);
        Assertions.check(previous.getThird().end <= match.getThird().start);
      }

      previous = match;
    }

    return list;
  }
}
