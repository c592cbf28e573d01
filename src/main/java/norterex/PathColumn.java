/*
 * Path column that shows each entry's repository path in relative form and, for file references,
 * the line index after it. Sorting compares first whether a path exists, then the path itself,
 * then the line index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PathColumn extends ColumnBase {
  public PathColumn() {
    super("Path");
  }

  @Override
  public void render(@NotNull LogEntry2 logEntry, @NotNull TextAttributes textAttributes) {
    if (logEntry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (textAttributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    UnixPath repoPath = logEntry.getRepo();

    // Entries without a repository path leave the cell attributes untouched.
    if (repoPath == null) {
      return;
    }

    textAttributes.setText(PathUtils2.toRelativeString(repoPath));

    if (logEntry instanceof CommitFileReference) {
      CommitFileReference cfr = (CommitFileReference) logEntry;
      textAttributes.appendColored(":" + cfr.getLineIndex(), new ColorSpec("table.auxiliary.foregroundDark"));
    }
  }

  public int comparePath(@NotNull LogEntry2 a, @NotNull LogEntry2 b, boolean descending) {
    if (a == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (b == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    UnixPath pa = a.getRepo();
    UnixPath pb = b.getRepo();




    // First level: whether each side has a path, ordered by compareNulls and flipped for
    // descending order. A nonzero result, or a null path on either side, ends the comparison here.
    int result = Comparisons.applyOrder(Comparisons.compareNulls(pa, pb), descending);

    if (pa != null && pb != null && result == 0) {
      int paComp = Comparisons.applyOrder(Comparisons.compareNullable(pa.getPath(), pb.getPath()), descending);

      if (paComp != 0) {
        return paComp;
      } else {
        return Comparisons.applyOrder(Comparisons.compareInts(a instanceof CommitFileReference ? ((CommitFileReference)a).getLineIndex() : -1,
            b instanceof CommitFileReference ? ((CommitFileReference)b).getLineIndex() : -1), descending);
      }
    } else {
      return result;
    }
  }

  @Override
  public int compareWithOrder(@NotNull Object a, @NotNull Object b, boolean descending) {
    if (a == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (b == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    return comparePath((LogEntry2)a, (LogEntry2)b, descending);
  }
}
