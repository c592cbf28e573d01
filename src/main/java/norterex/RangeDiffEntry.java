package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A changed file of a diff between two refs: the commit range it was computed for and the
 * commits that changed it.
 */
public interface RangeDiffEntry {

  /** Returns the commits that changed the file, newest first. */
  @NotNull
  List<TextSource2> getSources();

  /** Returns the range the diff was computed for. */
  @NotNull
  RevisionRange getRange();

  /** Returns the commit of the first ref of the compare. */
  TextSource2 getFirstRef();

  /** Returns the commit of the second ref of the compare. */
  TextSource2 getSecondRef();
}
