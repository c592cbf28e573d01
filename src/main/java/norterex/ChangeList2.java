package norterex;

import java.util.Collection;
import java.util.Collections;

/**
 * Tree selection backed by the given items; EMPTY holds none.
 */
public final class ChangeList2 extends FileSelection implements TreeSelection {
  /** An empty selection. */
  public static final ChangeList2 EMPTY = new ChangeList2(Collections.emptyList());

  /**
   * Construct a tree selection.
   *
   * @param items the members of this selection.
   */
  public ChangeList2(Collection items) {
    super(items);
  }
}
