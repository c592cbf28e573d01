/*
 * Produces parent arrays for RevCommits with repeated parents removed, keeping each parent's first
 * occurrence and logging every skipped duplicate. getUniqueParents returns the commit's own
 * getParents array when no duplicate is possible. copyParents always returns a fresh array whose
 * element type is the commit's runtime class. Both hand the general case to dedupParents.
 */
package norterex;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevCommitList;
import org.jetbrains.annotations.NotNull;

public class TopoCommits {
    private static final Logger2 log = LoggerFactory.getLogger("git.core.topocommit");

  /**
   * A null array, zero or one parent, or two different parents are returned as getParents gave
   * them. Two equal parents, or three or more, go through dedupParents and yield a new array; for
   * example, [A, A] becomes [A].
   */
  public static RevCommit[] getUniqueParents(RevCommit commit) {
      RevCommit[] parents = commit.getParents();
      if (parents == null) {
          return parents;
      } else if (parents.length <= 1) {
          return parents;
      } else if (parents.length == 2 && !AnyObjectId.isEqual(parents[0], parents[1])) {
          return parents;
      }

      List<RevCommit> uniqueParents = dedupParents(commit, parents);
      parents = uniqueParents.toArray(new RevCommit[uniqueParents.size()]);

      return parents;
  }

  public static RevCommit[] copyParents(RevCommit commit) {
      // Subclasses override getParents to return this copy, so the walk's parents are read by index.
      RevCommit[] parents = new RevCommit[commit.getParentCount()];
      Arrays.setAll(parents, commit::getParent);
      if (parents == null) {
          return null;
      } else if (parents.length <= 1) {
          // Array.newInstance gives the array the commit's runtime class as its component type, so
          // a caller using a RevCommit subclass can cast the result to that subclass's array type.
          RevCommit[] parentCopies = ((RevCommit[])Array.newInstance(commit.getClass(), parents.length));
          System.arraycopy(parents, 0, parentCopies, 0, parents.length);
          return parentCopies;
      } else if (parents.length == 2 && !AnyObjectId.isEqual(parents[0], parents[1])) {
          RevCommit[] parentCopies = ((RevCommit[])Array.newInstance(commit.getClass(), parents.length));
          System.arraycopy(parents, 0, parentCopies, 0, parents.length);
          return parentCopies;
      } else {
          List<RevCommit> uniqueParents = dedupParents(commit, parents);
          return uniqueParents.toArray(((RevCommit[])Array.newInstance(commit.getClass(), uniqueParents.size())));
      }
  }

    @NotNull
    private static List<RevCommit> dedupParents(RevCommit commit, RevCommit[] parents) {
        List<RevCommit> uniqueParents = new RevCommitList<RevCommit>();
        RevCommit[] candidates = parents;
        int count = parents.length;

        for(int i = 0; i < count; ++i) {
            RevCommit parent = candidates[i];
            boolean unique = true;
            Iterator it = uniqueParents.iterator();

            while(it.hasNext()) {
                RevCommit p = (RevCommit)it.next();
                if (AnyObjectId.isEqual(parent, p)) {
                    unique = false;
                    break;
                }
            }

            if (!unique) {
                log.warn("Skipping duplicate parents " + parent.name() + " for commit " + commit.name());
            } else {
                uniqueParents.add(parent);
            }
        }

        return uniqueParents;
    }
}
