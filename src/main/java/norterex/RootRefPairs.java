/*
 * For each commit row, supplies the refs to pair with it. When the panel shows all refs, all of
 * the row's refs are used; otherwise only those the root-ref predicate accepts under the panel's
 * filter. Either way, the panel's filterRefs makes the final selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RootRefPairs implements RefPairSource {
  private final AbstractRefsPanel snapshot;
  private final RootRefFilter rootRefFilter;

  public RootRefPairs(AbstractRefsPanel snapshot, RootRefFilter predicate) {
    this.snapshot = snapshot;
    rootRefFilter = predicate;
  }

  @NotNull
  public List filterRootRefs(@NotNull LogRow revision) {
    if (snapshot.showAllRefs) {
      List list = snapshot.filterRefs(revision.getRefs());
      return list;
    }
    List filtered = new ArrayList();
    List<ColorSource> refs = (List<ColorSource>) revision.getRefs();
    for (ColorSource ref : refs) {
      if (rootRefFilter.isRootRef(ref, snapshot.filter)) {
        filtered.add(ref);
      }
    }
    List list = snapshot.filterRefs(filtered);
    return list;
  }

  @Override
  @NotNull
  public List createRefPairs(@NotNull AbstractCommitNode node) {
    // Assumes every node passed in is a LogRow.
    return filterRootRefs((LogRow) node);
  }
}
