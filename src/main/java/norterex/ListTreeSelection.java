package norterex;

import java.util.Collection;
import java.util.Collections;

/**
 * Tree selection backed by the given items; EMPTY holds none.
 */
public final class ListTreeSelection extends FileSelection implements TreeSelection {
  /** An empty selection. */
  public static final ListTreeSelection EMPTY = new ListTreeSelection(Collections.emptyList());

  /**
   * Construct a tree selection.
   *
   * @param items the members of this selection.
   */
  public ListTreeSelection(Collection items) {
    super(items);
  }
}
