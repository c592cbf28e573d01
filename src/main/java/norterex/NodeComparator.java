/*
 * Orders repository tree nodes in stages: favorite status first, then whether a node is a group,
 * then names in natural order, and finally, for two repositories, their Git flag.
 */
package norterex;

import java.util.Comparator;

public final class NodeComparator implements Comparator<RepositoryNode4> {
  /**
   * A shared instance; the private constructor allows no others.
   */
  public static final Comparator<RepositoryNode4> INSTANCE = new NodeComparator();

  private NodeComparator() {
  }

  /**
   * Each stage runs only when every earlier one ties; a node that is not a Repository counts as
   * not favorite.
   */
  public int compareNodes(RepositoryNode4 n1, RepositoryNode4 n2) {
    int fav = Comparisons.compareBooleans(n1 instanceof Repository && ((Repository)n1).isFavorite(), n2 instanceof Repository && ((Repository)n2).isFavorite());
    if(fav != 0) {
      return fav;
    } else {
      int gr = Comparisons.compareBooleans(n1 instanceof RepositoryGroup, n2 instanceof RepositoryGroup);
      if(gr != 0) {
        return gr;
      } else {
        int cmp = Comparisons.compareNaturally(n1.getName(), n2.getName());
        if(cmp != 0) {
          return cmp;
        } else {
          // Only two repositories are split by the Git flag, so two groups with equal names
          // compare as 0.
          if(n1 instanceof Repository && n2 instanceof Repository) {
            cmp = Comparisons.compareBooleans(((Repository)n1).isGit(), ((Repository)n2).isGit());
          }

          return cmp;
        }
      }
    }
  }

  @Override
  public int compare(final RepositoryNode4 nodeFirst, final RepositoryNode4 nodeSecond) {
    return this.compareNodes(nodeFirst, nodeSecond);
  }
}
