/*
 * Sorts the create panel's targets by owner, then repository name, then branch title. Each key is
 * compared with null-tolerant comparisons.
 */
package norterex;

import java.util.Comparator;

class TargetComparator implements Comparator {
  final CreatePullRequestPanel owner;  
  TargetComparator(CreatePullRequestPanel owner) {
    this.owner = owner;
  }

  /**
   * For example, team/api:main sorts before team/web:dev, because the owners are equal and "api"
   * comes before "web".
   */
  public int compareTargets(RepoRevisionKey ul, RepoRevisionKey ur) {
    BitbucketRepositoryId left = (BitbucketRepositoryId)ul.getRepo();
    BitbucketRepositoryId right = (BitbucketRepositoryId)ur.getRepo();
    int cmp = Comparisons.compareNullable(left.requireOwner(), right.requireOwner());
    if(cmp != 0) { return cmp; }
    cmp = Comparisons.compareNullable(left.getName(), right.getName());
    if(cmp != 0) { return cmp; }
    return Comparisons.compareNullable(ul.getRevision().getTitle(), ur.getRevision().getTitle());
  }

  @Override
  public int compare(Object left, Object right) {
    return compareTargets((RepoRevisionKey)left, (RepoRevisionKey)right);
  }
}
