/*
 * Frozen copy of the per-revision line lists and the expanded revisions, used by BlameViewer to
 * decide whether a rebuild would change the rows.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class LayoutSnapshot {
  private final Map revisionLines;
  private final Set revisions;

  public LayoutSnapshot (Map revisionLines,Set revisions) {
    // Copies are taken so that later edits to the viewer's map and set do not alter a stored
    // snapshot; a null map becomes empty.
    this.revisionLines= (revisionLines!=null ? new HashMap(revisionLines) : new HashMap());
    this.revisions= new HashSet(revisions);
  }

  public static boolean sameLayout(LayoutSnapshot first,LayoutSnapshot second) {
    if ((!Objects.equals(first.revisions,second.revisions) || !Objects.equals(first.revisionLines.keySet(),second.revisionLines.keySet()))) {
      return false;
    }

    for (Iterator I= first.revisionLines.keySet().iterator(); I.hasNext(); ) {
      ChainLink revision= (ChainLink)I.next();

      // Lists are compared by identity, not content, so an equal but newly built list counts as a
      // different layout.
      if (((first.revisionLines.get(revision)!=second.revisionLines.get(revision)))) {
        return false;
      }
    }

    return true;
  }
}
