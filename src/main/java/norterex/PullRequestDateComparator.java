/*
 * Singleton comparator that orders pull requests by their author timestamp, passing the two dates
 * to Comparisons.compareNullable. compare casts both arguments to RepoHandle, so any other element
 * type throws ClassCastException.
 */
package norterex;

import java.util.Comparator;

public class PullRequestDateComparator implements Comparator {
  public static final PullRequestDateComparator INSTANCE = new PullRequestDateComparator();

  private PullRequestDateComparator() {
  }

  public int compareByDate(RepoHandle o1, RepoHandle o2) {
    return Comparisons.compareNullable(o1.getAuthor().getWhen(), o2.getAuthor().getWhen());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return this.compareByDate((RepoHandle)o1, (RepoHandle)o2);
  }
}
